/*
 * Runs a search screen with two lists: recent searches stored through PrimeMusicSearchHelper, and
 * results delivered by a PrimeNodePresenter through INodeView. A search starts either from the
 * keyboard's search action or from a tapped history row. Either way the query goes to the
 * presenter, and the keyboard and history panel are hidden so the results show. Results arrive in
 * setNodeData, and tapping one opens a detail fragment in the container framid. initListener sets
 * a listener on searchAdapter, which only initData creates, so initData must run before
 * initListener. hideErrorView retries with whatever text is in the search field.
 */
package com.zentalia.amazonmusic_library.view.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.base.BaseFragment;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.bean.PrimeMusicSearchHistoryItem;
import com.zentalia.amazonmusic_library.presenter.PrimeNodePresenter;
import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.FragTabUtils;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.utils.PrimeMusicSearchHelper;
import com.zentalia.amazonmusic_library.view.INodeView;
import com.zentalia.amazonmusic_library.view.adapter.ListNodeItemAdapter;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;
import com.zentalia.amazonmusic_library.view.adapter.SearchAdapter;

import java.util.List;

/**
 * @ClassName SearchMusic
 * @Description 搜索页面
 */
public class SearchMusic extends BaseFragment implements INodeView {

	private static String TAG = "SearchMusic";
	private RecyclerView search_prime_content_rv;
	private LinearLayout search_history_ll;
	private EditText frag_search_ed;
	private PrimeMusicSearchHelper primeMusicSearchHelper;
	private RecyclerView search_history_rv;
	private SearchAdapter searchAdapter;
	private PrimeNodePresenter primeNodePresenter;
	private NodeItemAdapter nodeItemAdapter;
	private ImageView search_back_btn;
	/**
	 * Defaults to 0 until setFramid is called. It is the container id passed to the fragments
	 * opened from results.
	 */
	private int framid;
	private View error_view;
	private LinearLayout parentview;

	public void setFramid(int framid) {
		this.framid = framid;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_search;
	}

	@Override
	protected void initValues() {
		primeMusicSearchHelper = new PrimeMusicSearchHelper();
		primeNodePresenter = new PrimeNodePresenter(getActivity(), this);

		search_prime_content_rv = rootView.findViewById(R.id.search_prime_content_rv);
		search_prime_content_rv.setLayoutManager(new LinearLayoutManager(getActivity()));

		search_history_ll = rootView.findViewById(R.id.search_history_ll);
		search_history_rv = rootView.findViewById(R.id.search_history_rv);
		parentview = rootView.findViewById(R.id.search_ll);
		search_history_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
		frag_search_ed = rootView.findViewById(R.id.frag_search_ed);


		search_back_btn = rootView.findViewById(R.id.search_back_btn);
		//显示历史记录
		search_history_ll.setVisibility(View.VISIBLE);
		Log.d("SEARCHVIEW11", "打开了searchView");
	}

	/**
	 * Hides the keyboard by clearing focus and passing the field's window token to the input
	 * method manager. It also hides the history panel, so every path that starts a search leaves
	 * only the results visible.
	 */
	public void hideSoftKeyboard() {
		frag_search_ed.clearFocus();
		InputMethodManager imm = (InputMethodManager) frag_search_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(frag_search_ed.getWindowToken(), 0);
		search_history_ll.setVisibility(View.GONE);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void initListener() {
		frag_search_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled. Returning false for other actions leaves them
				// to the default editor handling, and returning true here consumes the search
				// action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The presenter gets the raw text while history stores the trimmed key. For
					// example, " jazz " is searched as typed but saved as "jazz".
					primeNodePresenter.getNodeDataBySearch(frag_search_ed.getText().toString());
					PrimeMusicSearchHistoryItem primeMusicSearchHistoryItem = new PrimeMusicSearchHistoryItem();
					primeMusicSearchHistoryItem.searchDate = System.currentTimeMillis();
					primeMusicSearchHistoryItem.searchKey = frag_search_ed.getText().toString().trim();
					primeMusicSearchHistoryItem.searchType = Constants.SearchType;

					// The helper decides whether a matching entry exists. The item carries the
					// current time in searchDate and Constants.SearchType in both cases, so an
					// update and an add receive the same data.
					if (primeMusicSearchHelper.hasHistoryItem(primeMusicSearchHistoryItem)) {
						primeMusicSearchHelper.updateHistoryItem(primeMusicSearchHistoryItem);
					} else {
						primeMusicSearchHelper.addHistoryItem(primeMusicSearchHistoryItem);
					}

					hideSoftKeyboard();

					return true;
				}
				return false;
			}
		});
		searchAdapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
			@Override
			public void onClick(String searchKey) {
				// The tapped key is also written into the field, so a later hideErrorView retry
				// searches for this key and not for stale text.
				primeNodePresenter.getNodeDataBySearch(searchKey);
				frag_search_ed.setText(searchKey);
				hideSoftKeyboard();
			}

			@Override
			public void onClearClick() {
				//清除历史记录
				primeMusicSearchHelper.clearHistory(Constants.SearchType);
				search_history_ll.setVisibility(View.GONE);
			}
		});
		search_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity is null once the fragment is detached, so popping is skipped then.
				// The keyboard is still hidden either way.
				if (getActivity() != null) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
				hideSoftKeyboard();
			}
		});

		//点击将键盘隐藏
		search_history_rv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				frag_search_ed.clearFocus();
				InputMethodManager imm = (InputMethodManager) frag_search_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(frag_search_ed.getWindowToken(), 0);

				return false;
			}
		});

	}

	@Override
	protected void initData() {
		List<PrimeMusicSearchHistoryItem> historyItems = primeMusicSearchHelper.queryAllHistory(Constants.SearchType);
		Log.d("SEARCHVIEW11", "historyItems.size=" + historyItems.size());
		// A row is appended that holds only the clear-recent-searches label in searchKey, with no
		// date or type set. It is added only when real history exists. For example, three stored
		// searches become four rows, and an empty history gets no such row.
		if (historyItems.size() > 0) {
			PrimeMusicSearchHistoryItem primeMusicSearchHistoryItem = new PrimeMusicSearchHistoryItem();
			primeMusicSearchHistoryItem.searchKey = getActivity().getResources().getString(R.string.primemusic_primemusic_clear_recent_searches);
			historyItems.add(primeMusicSearchHistoryItem);
		}
		search_history_ll.setVisibility(View.VISIBLE);
		searchAdapter = new SearchAdapter(getActivity(), historyItems);
		search_history_rv.setAdapter(searchAdapter);

		// The result adapter is attached empty here. setNodeData later fills this same instance.
		nodeItemAdapter = new ListNodeItemAdapter(getActivity());
		search_prime_content_rv.setAdapter(nodeItemAdapter);
	}


	@Override
	public void setNodeData(List<NodeInfo> nodeInfoList, NodeType nodeType, boolean isRoot, String error) {
		// addTop only hands over the data, and notifyDataSetChanged makes the attached list redraw
		// it.
		nodeItemAdapter.addTop(nodeInfoList);
		nodeItemAdapter.notifyDataSetChanged();

		// The click listener is set again on every delivery, replacing the previous one. Results
		// are tappable only after the first setNodeData.
		nodeItemAdapter.setOnNodeItemClickListener(new NodeItemAdapter.NodeItemClickListener() {
			@Override
			public void onClick(NodeInfo info, int position) {
				hideSoftKeyboard();
				// A ListNode opens a NodeFragment and a SongSet opens a SongListFragment, each in
				// container framid and given the tapped node.
				switch (info.getNodeType()) {
					case ListNode:
						NodeFragment nodeFragment = new NodeFragment();
						nodeFragment.setNodeInfo(info);
						nodeFragment.setFramid(framid);
						FragTabUtils.addFrag(getActivity(), framid, nodeFragment, true);
						break;
					case SongSet:
						Log.d(TAG, "点击了songset");
						SongListFragment songListFragment = new SongListFragment();
						songListFragment.setFramid(framid);
						songListFragment.setNodeInfo(info);
						FragTabUtils.addFrag(getActivity(), framid, songListFragment, true);
						break;
					case SongStation:
						Log.d(TAG, "点击了 SongStation");
						break;
					case SongList:
						Log.d(TAG, "点击了songlist");
						break;
				}
			}
		});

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

		// An error view shown before is removed first, so only one is ever in the layout.
		if (error_view != null) {
			parentview.removeView(error_view);
		}
		error_view = LayoutInflater.from(getActivity()).inflate(R.layout.error_view, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		error_view.setLayoutParams(lp);
		// The result list is removed so that the MATCH_PARENT error view takes its place.
		// hideErrorView adds it back.
		if (search_prime_content_rv != null) {
			parentview.removeView(search_prime_content_rv);
		}
		parentview.addView(error_view);
		// An empty listener still makes the error view clickable, so taps on it stop at the error
		// view.
		error_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	@Override
	public void showBuyDialog(String error) {
		if (AMConfig.mOnPrimeMusicListener != null) {
			AMConfig.mOnPrimeMusicListener.GotoBuy(getActivity(), error);
		}
	}

	@Override
	public void hideErrorView() {
		if (parentview != null) {
			if (search_prime_content_rv != null) {
				//如果出现过了就不要再加進去，否則會報錯
				if (parentview.indexOfChild(search_prime_content_rv) < 0) {
					parentview.addView(search_prime_content_rv);
				}
			}
			if (error_view != null) {
				parentview.removeView(error_view);
			}

		}
		// The retry uses the field's current text, which may have been edited since the failed
		// search.
		primeNodePresenter.getNodeDataBySearch(frag_search_ed.getText().toString());
	}

}
