/*
 * Shows a device's voice-login status page in one of three states: login, switch account or
 * logout. The host sets loggedIn through setLoggedIn, and each onResume posts a message to
 * handler, which picks the state. Each state method writes string tags onto the primary and
 * secondary buttons, and click handling dispatches on those tags rather than on the labels. Login
 * and switch account fetch a profile through DuerosAccount.getProfile and open
 * DuerosLoginFragment. Logout asks for confirmation, calls AlexaLoginAction.logout behind a
 * loading dialog that also closes after a 20-second delay, and returns to the login state on
 * success.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.skills;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.action.alexa.AlexaLoginAction;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.baiduvoice.auth.AlexaCommands;
import com.galsaza.view.pagesmsccontent.baiduvoice.auth.DuerosAccount;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginResult;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectSwitchNetworkFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.DialogHelper;

import config.AppConfig;
import config.theme.colors.ButtonThemeColors;

public class DuerosReadyInfoFragment extends DuerosBaseFragment {

	TextView titleView;
	TextView label0View;
	TextView label1View;
	Button primaryButton;
	Button secondaryButton;
	Button backButton;
	ImageView logoView;
	Button moreButton;

	TextView tipText1View;
	TextView tipText2View;
	TextView tipText3View;
	TextView tipText4View;
	View headerView;
	private LinearLayout dialogueLayout;

	// what 0: already logged in, what 1: not logged in
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The logout state appears only when logged in and reached from the homepage
				// (fromAddr 0). Otherwise, including when dataInfo is null, the switch-account
				// state is shown. For example, fromAddr 1 while logged in shows the switch-account
				// state.
				if (dataInfo == null || dataInfo.fromAddr != 0) {
					showSwitchAccountState();
				} else {
					showLogoutState();
				}
				break;
			case 1:
				showLoginState();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * False until setLoggedIn(true) is called, and cleared again after a successful logout. It is
	 * read only in onResume.
	 */
	private boolean loggedIn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_dueros_ready_info, container, false);
		getListView();
		getGridView();
		refreshTheme();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The state is re-chosen on every resume, so returning from the login page refreshes the
		// screen. The button tags that onClick dispatches on are set by the state method this
		// message triggers.
		Message msg = Message.obtain();
		if (loggedIn) {
			msg.what = 0;
		} else {
			msg.what = 1;
		}
		handler.sendMessage(msg);
	}

	@Override
	public void getListView() {
		headerView = rootView.findViewById(R.id.vheader);
		logoView = (ImageView) rootView.findViewById(R.id.iv_logo);
		backButton = (Button) rootView.findViewById(R.id.vback);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		primaryButton = (Button) rootView.findViewById(R.id.vbtn1);
		secondaryButton = (Button) rootView.findViewById(R.id.vbtn2);
		label0View = (TextView) rootView.findViewById(R.id.tv_label0);
		label1View = (TextView) rootView.findViewById(R.id.tv_label1);
		dialogueLayout = (LinearLayout) rootView.findViewById(R.id.dialogue);
		tipText1View = (TextView) rootView.findViewById(R.id.vtxt1);
		tipText2View = (TextView) rootView.findViewById(R.id.vtxt2);
		tipText3View = (TextView) rootView.findViewById(R.id.vtxt3);
		tipText4View = (TextView) rootView.findViewById(R.id.vtxt4);

		// The dialogue tips start hidden. Only showLogoutState can make them visible again.
		if (dialogueLayout != null) {
			dialogueLayout.setVisibility(View.GONE);
		}
		
		// moreButton is looked up after initPageView, unlike the other views.
		initPageView(rootView);
		
		moreButton = (Button) rootView.findViewById(R.id.vmore);

		if (dataInfo.deviceItem != null) {
			if (dataInfo.deviceItem != null) {
				// Uses ssidName when Name is empty; the chosen name becomes the page title.
				String deviceName = dataInfo.deviceItem.Name;
				if (StringUtils2.isEmpty(deviceName)) {
					deviceName = dataInfo.deviceItem.ssidName;
				}

				if (titleView != null) {
					SkinViews.setText(titleView, deviceName, 0);
				}
			}
		}
	}

	@Override
	public void getGridView() {
		// All four buttons share one listener that compares the clicked view by reference.
		primaryButton.setOnClickListener(clickListener);
		secondaryButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				initIHeartRadioOptions();
			} else if (v == primaryButton) {
				openAlbum();
			} else if (v == secondaryButton) {
				onSecondaryClicked();
			} else if (v == moreButton) {
				initDeezerOptions();
			}
		}
	};

	private void initIHeartRadioOptions() {
		FragmentActivity activity = getActivity();
		if (activity == null || dataInfo == null) {
			return;
		}

		// Only a homepage entry hosted by MusicContentPagersActivity returns to its left page. In
		// every other case, including fromAddr 0 under a different host, the activity is finished.
		if (dataInfo.fromAddr == 0 && activity instanceof MusicContentPagersActivity) {// homepage
			MusicContentPagersActivity parentActivity = (MusicContentPagersActivity) activity;
			parentActivity.showLeftPage(true);
			return;
		}
		activity.finish();
	}

	private void onSecondaryClicked() {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		// The "close" and "skip" tags route the same way. fromAddr 0 shows the device list, 1 may
		// switch back from a direct link or finish, and any other value does nothing.
		String tag = (String) secondaryButton.getTag();
		if (tag.equals("close")) {
			if (dataInfo.fromAddr == 0) {
				if (activity instanceof MusicContentPagersActivity) {
					MusicContentPagersActivity parentActivity = (MusicContentPagersActivity) activity;
					parentActivity.showDeviceList(true);
				}
			} else if (dataInfo.fromAddr == 1) {
				if (AppConfig.supportDirectLink && WifiUtils.isDirectLinked()) { // 配网成功后，直连切回网络
					if (activity instanceof LinkDeviceAddActivity) {
						DirectSwitchNetworkFragment sn = new DirectSwitchNetworkFragment();
						((LinkDeviceAddActivity) activity).replaceFragment(sn, false);
					} else {
						activity.finish();
					}
				} else {
					activity.finish();
				}
			}

		} else if (tag.equals("skip")) {
			if (dataInfo.fromAddr == 0) {
				if (activity instanceof MusicContentPagersActivity) {
					MusicContentPagersActivity parentActivity = (MusicContentPagersActivity) activity;
					parentActivity.showDeviceList(true);
				}
			} else if (dataInfo.fromAddr == 1) {
				if (AppConfig.supportDirectLink && WifiUtils.isDirectLinked()) { // 配网成功后，直连切回网络
					if (activity instanceof LinkDeviceAddActivity) {
						DirectSwitchNetworkFragment sn = new DirectSwitchNetworkFragment();
						((LinkDeviceAddActivity) activity).replaceFragment(sn, false);
					} else {
						activity.finish();
					}
				} else {
					activity.finish();
				}
			}

		}
	}

	private void openAlbum() {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		// Both "login" and "switch_account" start the profile fetch; "logout" asks for
		// confirmation first.
		String tag = (String) primaryButton.getTag();
		if (tag.equals("login")) {
			openArtist();
		} else if (tag.equals("logout")) {
			confirmLogout();
		} else if (tag.equals("switch_account")) {
			openArtist();
		}
	}

	private void openArtist() {
		// Each callback checks getActivity because the fragment may be detached before the profile
		// request returns.
		final DuerosAccount.ProfileCallback profileCallback = new DuerosAccount.ProfileCallback() {
			@Override
			public void onSuccess(DuerosLoginResult duerosLoginResult) {
				if (getActivity() == null) {
					return;
				}
				// All four fields are required by the login page; if any is empty the same timeout
				// toast as a failure is shown. Like onError, this path returns when there is no
				// activity.
				if (TextUtils.isEmpty(duerosLoginResult.clientId) || TextUtils.isEmpty(duerosLoginResult.productId)
						|| TextUtils.isEmpty(duerosLoginResult.redirectUri) || TextUtils.isEmpty(duerosLoginResult.deviceId)) {
					String message = SkinStrings.getString("time_out_please_retry");
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					return;
				}
				// During easysetup the host is cast to LinkDeviceAddActivity. Otherwise the login
				// page replaces this fragment in container dataInfo.frameId.
				if (dataInfo.fromAddr == 1) {// easysetup
					DuerosLoginFragment frag = new DuerosLoginFragment();
					frag.setLoginResult(duerosLoginResult);
					frag.setDataInfo(dataInfo);
					((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, true);
				} else {
					DuerosLoginFragment frag = new DuerosLoginFragment();
					frag.setLoginResult(duerosLoginResult);
					frag.setDataInfo(dataInfo);
					FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, frag, false);
				}
			}

			@Override
			public void onError(int err, Exception e) {
				if (getActivity() == null) {
					return;
				}
				String message = SkinStrings.getString("time_out_please_retry");
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		};
		// The profile is requested for the current device and delivered to the callback above.
		DuerosAccount.getProfile(dataInfo.deviceItem, profileCallback);
	}

	private void confirmLogout() {
		// Cancel only dismisses the dialog. The option button starts logOut and then dismisses it.
		DialogHelper.showDialogWithOptions(getActivity(), "", SkinStrings.getString("dueros_Would_you_like_to_Sign_Out_"), SkinStrings.getString("dueros_Cancel"), SkinStrings.getString("dueros_Sign_Out"), new MessageDialog.MessageDialogListener() {
			@Override
			public void clickCancel() {
				DialogHelper.dismissDialog();
			}

			@Override
			public void clickOption() {
				logOut();
				DialogHelper.dismissDialog();
			}
		});
	}

	private void logOut() {
		String msg = SkinStrings.getString("dueros_Logging_out___");
		// The loading dialog is shown before the fallback timer is scheduled, so the timer always
		// has a dialog to close.
		WAApplication.instance.toggleLoadingDialog(getActivity(), true, msg);

		if (handler == null) {
			return;
		}
		// If logout produces no result, the loading dialog closes after 20000 ms (20 seconds).
		handler.postDelayed(() -> dismissLoadingDialog(), 20000);

		AlexaLoginAction.logout(dataInfo.deviceItem, new EmptyResultCallback() {
			@Override
			public void onSuccess(Object o) {
				AppLogger.log("SPEAKER-UI", "DuerosLogOut success");
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
				// Clearing loggedIn makes later resumes show the login state. The immediate UI
				// switch is posted through handler.
				loggedIn = false;

				if (handler == null) {
					return;
				}
				handler.post(() -> refreshLoginState());
			}

			private void refreshLoginState() {
				showLoginState();
			}

			@Override
			public void onFailure(Exception error) {
				AppLogger.log("SPEAKER-UI", "alexaLogOut onFailure ");
				// On failure a toast with the fixed code -1003 is shown, and loggedIn is
				// unchanged, so the screen keeps its current state.
				WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("alexa_Log_out_failed") + " Code = " + -1003);
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
			}
		});
	}

	private void dismissLoadingDialog() {
		WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
	}

	@Override
	public void refreshTheme() {
		applyStyles();
	}

	private void applyStyles() {
		// The primary button gets a filled style with buttonTextColor. The secondary button uses
		// the second drawable with buttonColorNormal text. The more button uses the icon color
		// pair.
		label0View.setTextColor(ButtonThemeColors.titleTextColor);
		label1View.setTextColor(ButtonThemeColors.subtitleTextColor);
		Drawable dr = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
		Drawable talk1 = SkinStrings.wrapDrawable(dr);
		talk1 = SkinStrings.tintDrawable(talk1, SkinStrings.createColorStateList(ButtonThemeColors.buttonColorNormal, ButtonThemeColors.buttonColorPressed));
		if (primaryButton != null && talk1 != null) {
			primaryButton.setBackground(talk1);
			primaryButton.setTextColor(ButtonThemeColors.buttonTextColor);
		}

		dr = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button2);
		Drawable talk2 = SkinStrings.wrapDrawable(dr);
		talk2 = SkinStrings.tintDrawable(talk2, SkinStrings.createColorStateList(ButtonThemeColors.buttonColorNormal, ButtonThemeColors.buttonColorPressed));

		if (secondaryButton != null && talk2 != null) {
			secondaryButton.setBackground(talk2);
			secondaryButton.setTextColor(ButtonThemeColors.buttonColorNormal);
		}

		dr = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_dev_setting);
		dr = SkinStrings.wrapDrawable(dr);
		dr = SkinStrings.tintDrawable(dr, SkinStrings.createColorStateList(ButtonThemeColors.iconColorNormal, ButtonThemeColors.iconColorPressed));
		if (moreButton != null && dr != null) {
			moreButton.setBackground(dr);
			moreButton.setTextColor(ButtonThemeColors.buttonColorNormal);
		}
	}

	private void showLoginState() {
		// String.format inserts the "dueros_voice" string into each format string, so the format
		// strings are expected to contain a placeholder.
		label0View.setText(String.format(SkinStrings.getString("dueros_your_device_support"), SkinStrings.getString("dueros_voice")));
		label1View.setText(String.format(SkinStrings.getString("dueros_get_information"), SkinStrings.getString("dueros_voice")));
		primaryButton.setText(SkinStrings.getString("dueros_login"));
		secondaryButton.setText(SkinStrings.getString("dueros_close"));
		primaryButton.setTag("login");
		secondaryButton.setTag("close");
		backButton.setVisibility(View.GONE);
		label1View.setVisibility(View.VISIBLE);
		dialogueLayout.setVisibility(View.GONE);
		secondaryButton.setVisibility(View.VISIBLE);

		// The login state always hides the more button. The other two states show it only when
		// AppConfig.showDuerosSettings is set.
		moreButton.setVisibility(View.INVISIBLE);
	}

	private void showSwitchAccountState() {
		label0View.setText(String.format(SkinStrings.getString("dueros_you_have_login"), SkinStrings.getString("dueros_voice")));
		primaryButton.setText(SkinStrings.getString("dueros_check_account"));
		secondaryButton.setText(SkinStrings.getString("dueros_skip"));
		primaryButton.setTag("switch_account");
		secondaryButton.setTag("skip");
		backButton.setVisibility(View.GONE);
		// INVISIBLE keeps label1's space in the layout, whereas the logout state removes it with
		// GONE.
		label1View.setVisibility(View.INVISIBLE);
		dialogueLayout.setVisibility(View.GONE);
		secondaryButton.setVisibility(View.VISIBLE);

		moreButton.setVisibility(AppConfig.showDuerosSettings ? View.VISIBLE : View.INVISIBLE);
	}

	private void showLogoutState() {
		label0View.setText(SkinStrings.getString("dueros_login_title"));
		primaryButton.setText(SkinStrings.getString("dueros_logout"));
		primaryButton.setTag("logout");
		// The secondary button is hidden in this state, but its tag is still reset to "close".
		secondaryButton.setTag("close");
		backButton.setVisibility(View.VISIBLE);
		label1View.setVisibility(View.GONE);
		secondaryButton.setVisibility(View.GONE);
		moreButton.setVisibility(AppConfig.showDuerosSettings ? View.VISIBLE : View.INVISIBLE);

		// Without the layout, the data or a device, the tips stay in whatever visibility was set
		// earlier, which is GONE after binding or after the other states.
		if (dialogueLayout == null || dataInfo == null || dataInfo.deviceItem == null) {
			return;
		}
		dialogueLayout.setVisibility(View.VISIBLE);

		int mode = AlexaCommands.getSpeechMode(dataInfo.deviceItem);
		// Speech mode 4 selects the "far" tip strings, and any other value selects the "near" set.
		if (mode == 4) {
			tipText1View.setText(SkinStrings.getString("dueros_far_tips1_tips1"));
			tipText2View.setText(SkinStrings.getString("dueros_far_tips1_tips2"));
			tipText3View.setText(SkinStrings.getString("dueros_far_tips1_tips3"));
			tipText4View.setText(SkinStrings.getString("dueros_far_tips1_tips4"));

		} else {
			tipText1View.setText(SkinStrings.getString("dueros_near_tips1"));
			tipText2View.setText(SkinStrings.getString("dueros_near_tips2"));
			tipText3View.setText(SkinStrings.getString("dueros_near_tips3"));
			tipText4View.setText(SkinStrings.getString("dueros_near_tips4"));
		}
	}

	/**
	 * Takes effect at the next onResume, so it should be called before the fragment is resumed.
	 */
	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

}
