/*
 * Shows the root list of music nodes and is the entry screen from which search, settings and node
 * detail screens are opened. A PrimeNodePresenter does the loading and reports back through the
 * INodeView methods here: setNodeData fills the list, showLoading and hideLoading drive the base
 * class indicator, and showErrorView or hideErrorView swap an error layout in and out of the
 * parent LinearLayout. initListener uses the views and adapter that initValues creates, so
 * initValues must run first. framid and deviceuuid are also copied into static fields on
 * Constants, which every instance shares. Each child screen is added to the container framid
 * names.
 */
package com.zentalia.amazonmusic_library.view.index;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.base.BaseFragment;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.presenter.PrimeNodePresenter;
import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.FragTabUtils;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.view.INodeView;
import com.zentalia.amazonmusic_library.view.adapter.ListNodeItemAdapter;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;

import java.util.List;

/**
 * @ClassName PrimeIndex
 * @Description 首页
 */
public class PrimeIndex extends BaseFragment implements INodeView {

	private RecyclerView prime_index_rv;
	private NodeItemAdapter nodeItemAdapter;
	private ImageView index_search_btn;
	private ImageView prime_logout_btn;
	private PrimeNodePresenter primeIndexPresenter;
	/**
	 * Stays -1 until setFramid is called. Every click handler passes it on as the container id for
	 * the next fragment, so setFramid must run before the user can tap anything.
	 */
	private int framid = -1;
	private ImageView prime_index_back;
	private String deviceuuid;
	private View error_view;
	private LinearLayout parentview;
	Gson gson;

	/**
	 * Also writes the static Constants.framid, so any code reading Constants sees the value from
	 * whichever instance called this last.
	 */
	public void setFramid(int framid) {
		this.framid = framid;
		Constants.framid = framid;
	}

	/**
	 * Mirrors the value into the static Constants.DEVICEUUID, which outlives this fragment and is
	 * shared by every instance.
	 */
	public void setDeviceuuid(String deviceuuid) {
		this.deviceuuid = deviceuuid;
		Constants.DEVICEUUID = deviceuuid;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_prime_index;
	}


	@Override
	protected void initValues() {
		primeIndexPresenter = new PrimeNodePresenter(getActivity(), this);
		prime_index_rv = rootView.findViewById(R.id.prime_index_rv);
		index_search_btn = rootView.findViewById(R.id.index_search_btn);
		prime_logout_btn = rootView.findViewById(R.id.prime_index_logout_btn);
		prime_index_back = rootView.findViewById(R.id.prime_index_back);
		parentview = rootView.findViewById(R.id.prime_index_ll);
		// A RecyclerView lays out no rows without a layout manager, so this is set here, before
		// any data can arrive.
		prime_index_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
		nodeItemAdapter = new ListNodeItemAdapter(getActivity());
		gson = new Gson();
	}

	@Override
	protected void initListener() {
		// A tapped row opens a NodeFragment for that node in the same container. framid is read
		// when the tap happens, not when the listener is created.
		nodeItemAdapter.setOnNodeItemClickListener(new NodeItemAdapter.NodeItemClickListener() {
			@Override
			public void onClick(NodeInfo info, int position) {
				NodeFragment nodeFragment = new NodeFragment();
				nodeFragment.setNodeInfo(info);
				nodeFragment.setFramid(framid);
				FragTabUtils.addFrag(getActivity(), framid, nodeFragment, true);
			}
		});

		index_search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchMusic searchMusic = new SearchMusic();
				searchMusic.setFramid(framid);
				FragTabUtils.addFrag(getActivity(), framid, searchMusic, true);
			}
		});

		prime_logout_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetFragment setFragment = new SetFragment();
				setFragment.setFramid(framid);
				FragTabUtils.addFrag(getActivity(), framid, setFragment, true);
			}
		});

		// Leaving the index is handed to the host through the static listener. If no listener is
		// registered, the tap does nothing.
		prime_index_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AMConfig.mOnPrimeMusicListener != null) {
					AMConfig.mOnPrimeMusicListener.indexBack(getActivity());
				}
			}
		});

	}

	@Override
	protected void initData() {
		primeIndexPresenter.refreshToken(true);
		// Starts at 0, so if getExplicit throws, the host is told 0. Any non-zero stored value is
		// reduced to 1. For example, a stored 2 goes to the else branch and setExplicit receives
		// 1.
		int mExplicit = 0;
		try {
			mExplicit = ToolUtils.getExplicit(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mExplicit == 0) {
			if (AMConfig.mOnPrimeMusicListener != null) {
				AMConfig.mOnPrimeMusicListener.setExplicit(getActivity(), 0);
			}
		} else {
			if (AMConfig.mOnPrimeMusicListener != null) {
				AMConfig.mOnPrimeMusicListener.setExplicit(getActivity(), 1);
			}
		}
	}


	@Override
	public void setNodeData(List<NodeInfo> nodeInfoList, NodeType nodeType, boolean isRoot, String error) {
		// The adapter is attached only once the first data arrives, and it is set again on every
		// later delivery.
		nodeItemAdapter.addTop(nodeInfoList);
		prime_index_rv.setAdapter(nodeItemAdapter);
	}

	@Override
	public void showErrorport(String msg) {
	}

	@Override
	public void showLoading() {
		show(null);
	}

	@Override
	public void hideLoading() {
		hide();
	}

	@Override
	public void showMsg(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);

			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public void showErrorView() {
		// The whole swap is wrapped so that a failure while inflating or re-parenting only prints
		// a stack trace and leaves the screen as it was.
		try {
			// A new error view is inflated on every call, so the one shown before is removed first.
			if (error_view != null && parentview != null) {
				parentview.removeView(error_view);
			}
			error_view = LayoutInflater.from(getActivity()).inflate(R.layout.error_view, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			error_view.setLayoutParams(lp);
			if (parentview != null) {
				// The list is taken out so that the MATCH_PARENT error view gets all of the
				// parent's space. hideErrorView puts the list back.
				parentview.removeView(prime_index_rv);

				//如果出现过了就不要再加進去，否則會報錯
				if (parentview.indexOfChild(error_view) < 0) {
					parentview.addView(error_view);
					// An empty listener still makes the error view clickable, so taps on it are
					// consumed by the view itself.
					error_view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showBuyDialog(String error) {
		if (AMConfig.mOnPrimeMusicListener != null) {
			AMConfig.mOnPrimeMusicListener.GotoBuy(getActivity(), error);
		}
	}

	@Override
	public void hideErrorView() {
		// addView throws if the child already has a parent, which is why the indexOfChild check
		// guards the re-add. The list is restored before the error view is removed.
		if (parentview != null) {
			if (prime_index_rv != null) {
				//如果出现过了就不要再加進去，否則會報錯
				if (parentview.indexOfChild(prime_index_rv) < 0) {
					parentview.addView(prime_index_rv);
				}
			}
			if (error_view != null) {
				parentview.removeView(error_view);
			}

		}
		// After the views are restored, the root list is requested again with two empty arguments.
		primeIndexPresenter.getNodeData("", "");
	}

}
