/*
 * Shows the last screen after a successful voice-service login: the device name, a themed Next
 * button and an optional settings icon. onCreateView binds the views in getListView, attaches the
 * shared click listener in getGridView, then applies styling in refreshTheme. Pressing Next leaves
 * the flow in a way chosen by dataInfo.fromAddr and the host activity. The settings icon is first
 * hidden, and then refreshTheme shows it or not depending on AppConfig.showDuerosSettings.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.skills;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectSwitchNetworkFragment;

import config.AppConfig;
import config.theme.colors.ButtonThemeColors;

public class DuerosLoginSuccessFinalFragment extends DuerosBaseFragment {

	private TextView deviceNameView;
	private ImageView duerosSettingView;

	Button nextButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getListView must run before getGridView, because the listeners are attached to the
		// fields it fills. refreshTheme runs last, so the settings icon visibility it sets
		// overrides the INVISIBLE set during binding.
		rootView = inflater.inflate(R.layout.frag_dueros_login_success_final, container, false);
		getListView();
		getGridView();
		refreshTheme();
		return rootView;
	}

	@Override
	public void getListView() {
		deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
		duerosSettingView = (ImageView) rootView.findViewById(R.id.dueros_setting);

		nextButton = (Button) rootView.findViewById(R.id.vbtn1);
		initPageView(rootView);
		
		nextButton.setText(SkinStrings.getString("dueros_Next"));

		duerosSettingView.setVisibility(View.INVISIBLE);

		if (dataInfo.deviceItem != null) {
			if (dataInfo.deviceItem != null) {
				// If StringUtils2 reports Name as empty, the SSID name is shown instead. For
				// example, Name "" with ssidName "Speaker_A" displays "Speaker_A".
				String deviceName = dataInfo.deviceItem.Name;
				if (StringUtils2.isEmpty(deviceName)) {
					deviceName = dataInfo.deviceItem.ssidName;
				}

				if (deviceNameView != null) {
					SkinViews.setText(deviceNameView, deviceName, 0);
				}
			}
		}
	}

	@Override
	public void getGridView() {
		nextButton.setOnClickListener(clickListener);
		duerosSettingView.setOnClickListener(clickListener);
	}

	@Override
	public void refreshTheme() {
		initIHeartRadioOptions();
	}

	/**
	 * One listener serves both views and tells them apart by reference identity.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FragmentActivity activity = getActivity();
			if (v == nextButton) {
				// No activity means the fragment is detached, so the click is ignored.
				if (activity == null) {
					return;
				}

				// Only fromAddr values 0, 1 and 2 are handled. For any other value, Next does
				// nothing.
				if (dataInfo.fromAddr == 1) {// easysetup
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

				} else if (dataInfo.fromAddr == 0) {// homepage
					// From the homepage, nothing happens unless the host is a
					// MusicContentPagersActivity.
					if (activity instanceof MusicContentPagersActivity) {
						MusicContentPagersActivity parentActivity = (MusicContentPagersActivity) activity;
						parentActivity.showDeviceList(true);
					}
				} else if (dataInfo.fromAddr == 2) {
					activity.finish();
				}

			} else if (v == duerosSettingView) {
				// The settings icon delegates to the inherited initDeezerOptions.
				initDeezerOptions();
			}
		}
	};

	private void initIHeartRadioOptions() {
		// The button drawable is wrapped, then tinted with a normal/pressed color state list. Both
		// background and text color are applied only when the tinted result is non-null.
		Drawable dr = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
		dr = SkinStrings.wrapDrawable(dr);
		dr = SkinStrings.tintDrawable(dr, SkinStrings.createColorStateList(ButtonThemeColors.buttonColorNormal, ButtonThemeColors.buttonColorPressed));
		if (nextButton != null && dr != null) {
			nextButton.setBackground(dr);
			nextButton.setTextColor(ButtonThemeColors.buttonTextColor);
		}

		duerosSettingView.setVisibility(AppConfig.showDuerosSettings ? View.VISIBLE : View.INVISIBLE);
	}
}
