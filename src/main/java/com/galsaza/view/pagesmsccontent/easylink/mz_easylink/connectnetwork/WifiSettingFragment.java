/*
 * Guides the user to join the device's own hotspot through the system Wi-Fi settings, then waits
 * for that device to appear in the device registry. Each time the page resumes it checks whether
 * the phone is on the device hotspot; if so it records the hotspot SSID and the phone's IP as the
 * last device and starts a background polling thread, otherwise it shows the settings button. The
 * thread scans the registry every two seconds until a device with the pending SSID appears, which
 * moves the host activity to the network-connect step, or until about thirty seconds pass, which
 * shows a timeout toast.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

import java.util.List;

import config.AppConfig;
import config.ThemeColors;

public class WifiSettingFragment extends BaseLinkFragment {
	private View rootView = null;
	private Button settingsButton = null;
	int[] portSlots = null;
	String[] ssidLabels = null;
	String[] pwdLabels = null;
	String[] hints = null;
	private ImageView leftImage;
	private ImageView rightImage;
	private TextView wifiHintText;
	private RelativeLayout contentLayout;
	private TextView cancelText;
	TextView instructionText;
	private ImageView statusImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_dev_wifi_setting_new, null);
		}

		initViews();
		setListeners();
		setupViews();
		this.setPrevVisibleOrInvisible(rootView, false);
		bindButtons(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so coming back from the system settings after joining the hotspot
		// starts the wait without a tap; each such resume starts another polling thread.
		if (WifiUtils.isDeviceHotspotConnected()) {
			AppLogger.log("EZLINK", "FragEasyLinkNewDeviceWiFiSetting Device WiFi Setting");
			// A fresh device item replaces any earlier last device, carrying the phone's IP and
			// the hotspot SSID as both its SSID and its name.
			WAApplication.instance.lastDevice = new DeviceItem();
			String ip = DeviceUtils.getIpAddress(getActivity());
			WAApplication.instance.lastDevice.IP = ip;
			String ssid = WAApplication.trimQuotes(WifiUtils.getConnectionInfo().getSSID());
			WAApplication.instance.lastDevice.ssidName = ssid;
			WAApplication.instance.lastDevice.Name = ssid;
			// pendingSsid is the value the polling thread compares registry SSIDs against.
			LinkDeviceAddActivity.pendingSsid = ssid;
			LinkDeviceAddActivity.pendingPassword = ssid;
			AppLogger.log("MUZO-UI", "FragEasyLinkNewDeviceWiFiSetting direct " + "curr wifi " + ssid);

			onNextClicked();
		} else {
			setNextVisibleOrInvisible(rootView, false);
			// settingsButton is found in initViews, which onCreateView runs before the fragment
			// can resume.
			settingsButton.setVisibility(View.VISIBLE);
		}
	}

	public void initViews() {
		WifiInfo info = WifiUtils.getConnectionInfo();
		// The session id is taken only when there is Wi-Fi info with an SSID; the views are set
		// up either way.
		String sessionId = (info == null || info.getSSID() == null) ? null : WifiUtils.getSessionId(info.getSSID());
		// A null session id leaves any previously stored application session id untouched.
		if (sessionId != null) {
			WAApplication.instance.sessionId = sessionId;
		}

		settingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
		leftImage = (ImageView) rootView.findViewById(R.id.img1);
		rightImage = (ImageView) rootView.findViewById(R.id.img2);
		wifiHintText = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_2);
		contentLayout = (RelativeLayout) rootView.findViewById(R.id.content);
		cancelText = (TextView) rootView.findViewById(R.id.cancel_all);
		statusImage = (ImageView) rootView.findViewById(R.id.img_network_status);
		statusImage.setImageResource(R.drawable.deviceaddflow_directlyconnecttips_002_an);
		instructionText = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_1);
		if (cancelText != null) {
			cancelText.setText(SkinStrings.getString("adddevice_Cancel_setup"));
		}
		settingsButton.setText(SkinStrings.getString("adddevice_Settings"));
		if (wifiHintText != null) {
			wifiHintText.setText(SkinStrings.getString("adddevice_Then__come_back_to_this_App_"));
		}
		String instruction = SkinStrings.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_");
		String deviceName = SkinStrings.getString("Device_name_header");
		// The device name header is substituted into the instruction and the result parsed as
		// HTML, so markup in the skin string is rendered.
		instruction = String.format(instruction, deviceName);
		instructionText.setText(Html.fromHtml(instruction));
		setTitle(rootView, SkinStrings.getString("adddevice_Alternate_Way_to_Setup").toUpperCase());

		setNextVisibleOrInvisible(rootView, false);
	}


	public void setListeners() {
		settingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent wifiSettingsIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				startActivity(wifiSettingsIntent);
			}
		});

		if (cancelText != null) {
			cancelText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigateBack();
				}
			});
		}
	}


	public void setupViews() {
		applyWifiSettingStyle();
	}

	private void applyWifiSettingStyle() {
		applyTheme(rootView);

		TextView textView = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_1);
		if (textView != null) {
			textView.setTextColor(ThemeColors.textColor);
			String deviceName = SkinStrings.getString("Device_name_header");
			String instruction = SkinStrings.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_");
			// The instruction text is set again here with the same formatting as in initViews, so
			// both paths show identical text.
			textView.setText(Html.fromHtml(String.format(instruction, deviceName)));
		}
		if (wifiHintText != null) {
			wifiHintText.setTextColor(ThemeColors.textColor);
		}

		Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
		Drawable styledDrawable = SkinStrings.wrapDrawable(drawable);
		ColorStateList stateList = SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
		if (stateList != null) {
			styledDrawable = SkinStrings.tintDrawable(styledDrawable, stateList);
		}
		// The background is applied only when the raw drawable exists, since the tinted one is
		// derived from it; the normal and pressed colors give the button a pressed state.
		if (drawable != null && settingsButton != null) {
			settingsButton.setBackground(styledDrawable);
			settingsButton.setTextColor(ThemeColors.buttonTextColor);
		}

		Drawable drawable2 = SkinStrings.getDrawableByName(WAApplication.instance, 0, "devicemanage_devicerename_002_selected");
		if (leftImage != null && drawable2 != null) {
			drawable2 = SkinStrings.tintDrawableWithColor(WAApplication.instance, drawable2, ThemeColors.iconColor);
			leftImage.setImageDrawable(drawable2);
		}
		Drawable drawable3 = SkinStrings.getDrawableByName(WAApplication.instance, 0, "devicemanage_devicerename_002_selected");
		if (rightImage != null && drawable3 != null) {
			drawable3 = SkinStrings.tintDrawableWithColor(WAApplication.instance, drawable3, ThemeColors.iconColor);
			rightImage.setImageDrawable(drawable3);
		}
		if (cancelText != null) {
			cancelText.setTextColor(ThemeColors.linkColor);
		}


	}

	@Override
	public void onPrevClicked() {
		super.onPrevClicked();
		// A config flag chooses between popping the back stack and jumping to the failure step.
		if (AppConfig.popBackStackOnPrev) {
			getActivity().getSupportFragmentManager().popBackStack();
		} else {
			((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_FAILED);
		}

	}

	@Override
	public void onNextClicked() {
		super.onNextClicked();
		// Each call starts its own polling thread; threads already running keep going.
		ConnectWaitThread connectWaitThread = new ConnectWaitThread();
		connectWaitThread.start();


	}

	class ConnectWaitThread extends Thread {
		boolean finished = false;
		int timeout, wait;

		public ConnectWaitThread() {
			// A 30000 ms budget polled every 2000 ms: timeout drops to 28000 after the first sleep
			// and reaches 0 on the fifteenth, so the registry is scanned at most fourteen times
			// before the timeout branch runs.
			timeout = 1000 * 30;
			wait = 1000 * 2;
		}

		@Override
		public void run() {
			super.run();

			// The loading dialog is shown from this worker thread before the first sleep and
			// hidden on the success and timeout paths.
			WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("adddevice_Please_wait"));
			while (!finished) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					// An interrupt only cuts the current sleep short; the wait is still
					// subtracted, so the countdown advances as usual.
					e.printStackTrace();
				}
				timeout -= wait;

				if (timeout > 0) {
					List<DeviceItem> items = DeviceRegistry.getInstance().getAllDevices();
					for (DeviceItem aItem : items) {
						// Quotes are trimmed so a quoted registry SSID matches the unquoted
						// pending SSID.
						String ssid = WAApplication.trimQuotes(aItem.ssidName);
						if (ssid.equals(LinkDeviceAddActivity.pendingSsid)) {
							WAApplication.instance.lastDevice = aItem;
							// If the fragment is detached, the thread ends here without hiding the
							// dialog or changing steps.
							if (getActivity() == null) {
								return;
							}
							// Gives this worker thread a Looper for the dialog and step calls
							// below; quitSafely before loop lets loop handle messages already due
							// and then return, so the thread can leave the polling loop.
							Looper.prepare();
							WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
							((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SET_CONNECT_NETWORK);
							Looper.myLooper().quitSafely();
							Looper.loop();
							finished = true;
							break;
						}
					}
				} else {
					// Budget spent with no matching device: stop polling, hide the dialog and show
					// the timeout message as a toast.
					AppLogger.log("MUZO-UI", "FragEasyLinkNewDeviceWiFiSetting direct " + "设备连接失败");
					finished = true;
					WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
					String message = SkinStrings.getString("adddevice_Wi_Fi_Setup_Timeout");
					WAApplication.instance.showToast(getActivity(), true, message);
					break;
				}

			}
		}

	}

	/**
	 * Overrides the base-class hook to answer false for this page.
	 */
	@Override
	protected boolean shouldTranslateHeader() {
		return false;
	}
}
