/*
 * Settings screen with a checkbox that switches blocking of explicit songs, plus back and logout
 * buttons. initData sets the checkbox from ToolUtils.getExplicit: 0 means unchecked, any other
 * value means checked. Each tap already toggles the box. The click handler then asks the host,
 * through the static AMConfig listener, to show a confirm dialog, and the dialog's callbacks
 * either keep the new state or undo it. Logout and dialogs are left to that host listener. If a
 * NodeItemAdapter was handed in, it is told to redraw when this fragment detaches.
 */
package com.zentalia.amazonmusic_library.view.index;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.base.BaseFragment;
import com.zentalia.amazonmusic_library.model.OnGetCheckListener;
import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;

/**
 * @ClassName SetFragment
 * @Description 设置内容
 */
public class SetFragment extends BaseFragment {

	private CheckBox prime_explicit_cb;
	private ImageView set_back_btn;
	private TextView set_logout_btn;
	private int framid;
	private NodeItemAdapter nodeItemAdapter;


	/**
	 * Only messages whose arg1 is 200 are matched. For those, obj must be an Integer, or the cast
	 * throws.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
				case 200:
					Integer integer = (Integer) msg.obj;
					if (integer == 1) {
						CheckBox checkBox = prime_explicit_cb;
					}
					break;
			}
		}
	};

	/**
	 * Defaults to 0 until set. It is only passed on to the host when logout is tapped.
	 */
	public void setFramid(int framid) {
		this.framid = framid;
	}

	/**
	 * Optional. When set, onDetach uses it to redraw another screen's list after settings close.
	 */
	public void setNodeItemAdapter(NodeItemAdapter nodeItemAdapter) {
		this.nodeItemAdapter = nodeItemAdapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_set;
	}

	@Override
	protected void initValues() {

		prime_explicit_cb = rootView.findViewById(R.id.prime_explicit_cb);
		set_back_btn = rootView.findViewById(R.id.set_back_btn);
		set_logout_btn = rootView.findViewById(R.id.set_logout_btn);
	}

	@Override
	protected void initListener() {
		prime_explicit_cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A CheckBox has already toggled when its click listener runs, so isChecked gives
				// the new state. For example, tapping an unchecked box reads true here and asks to
				// block. With no host listener, no dialog appears and the toggled state stays.
				if (prime_explicit_cb.isChecked()) {
					if (AMConfig.mOnPrimeMusicListener != null) {
						AMConfig.mOnPrimeMusicListener.showDialog(getActivity(),
								getResources().getString(R.string.primemusic_primemusic_Block_Explicit_Songs),
								getResources().getString(R.string.primemusic_primemusic_Songs_with_explicit_language_will_be_blocked_on_this_device_),
								getResources().getString(R.string.primemusic_primemusic_Cancel),
								getResources().getString(R.string.primemusic_primemusic_Block),
								1,
								new OnGetCheckListener() {
							@Override
							public void onOption() {
								prime_explicit_cb.setChecked(true);
							}

							// Cancel and error both undo the toggle by unchecking. Only onOption
							// keeps the box checked.
							@Override
							public void onCancle() {
								prime_explicit_cb.setChecked(false);
							}

							@Override
							public void onError(Exception error) {
								prime_explicit_cb.setChecked(false);
							}
						}
						);
					}
				} else {
					if (AMConfig.mOnPrimeMusicListener != null) {
						AMConfig.mOnPrimeMusicListener.showDialog(getActivity(),
								getResources().getString(R.string.primemusic_primemusic_Unblock_Explicit_Songs),
								getResources().getString(R.string.primemusic_primemusic_Songs_with_explicit_language_are_blocked_on_this_device__Would_you_like_to_unblock_),
								getResources().getString(R.string.primemusic_primemusic_Cancel),
								getResources().getString(R.string.primemusic_primemusic_Unblock),
								0,
								new OnGetCheckListener() {
							// Confirming unblock keeps the box unchecked. Cancel and error below
							// re-check it, restoring the state from before the tap.
							@Override
							public void onOption() {
								prime_explicit_cb.setChecked(false);
							}

							@Override
							public void onCancle() {
								prime_explicit_cb.setChecked(true);
							}

							@Override
							public void onError(Exception error) {
								prime_explicit_cb.setChecked(true);
							}
						}
						);
					}

				}
			}
		});
		prime_explicit_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});

		set_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity is null once the fragment is detached, so the back stack is only
				// popped while it is attached.
				if (getActivity() != null) {
					getActivity().getSupportFragmentManager().popBackStack();
				}

			}
		});
		set_logout_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AMConfig.mOnPrimeMusicListener != null) {
					// Logout is handed to the host together with this screen's container id.
					AMConfig.mOnPrimeMusicListener.gotoLogout(getActivity(), framid);
				}
			}
		});

	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d("MYexplicit", "onDetach 执行了111");
		// The adapter is only present if setNodeItemAdapter was called. Otherwise detaching
		// redraws nothing.
		if (nodeItemAdapter != null) {
			Log.d("MYexplicit", "onDetach 执行了");
			nodeItemAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initData() {
		// Mirrors the mapping in PrimeIndex: 0 leaves the box unchecked, and any other stored
		// value checks it. For example, a stored 1 shows the box checked.
		if (ToolUtils.getExplicit(getActivity()) == 0) {
			prime_explicit_cb.setChecked(false);
		} else {
			prime_explicit_cb.setChecked(true);
		}

	}

}
