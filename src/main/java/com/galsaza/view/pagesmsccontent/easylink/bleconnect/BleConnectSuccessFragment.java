/*
 * Final screen of the BLE device-setup flow. It shows which Wi-Fi network the phone is on and
 * fetches the device's signal strength, which it shows as a percentage, a warning and a coloured
 * bar. On Next it either opens the rename screen or hands the device to an Alexa, TVS or DuerOS
 * login fragment in the host activity's frame, and otherwise it closes the activity. onCreateView
 * builds and styles the views, and each onResume fetches the status again. The rename screen
 * returns through onActivityResult, whose extras choose the next step. Voice-login callbacks are
 * posted through the fragment's Handler before they replace this fragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.bleconnect;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.firmware.FirmwareUpdater;
import com.galsaza.action.log.AppLogger;
import com.galsaza.amazon.alexa.AlexaCallback;
import com.galsaza.amazon.alexa.AlexaHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.navigation.TvsLoginManager;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.silentupgrade.SilentUpgradeSender;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSetupFragment;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.auth.DuerosAccount;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.skills.DuerosReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectSwitchNetworkFragment;

import config.AppConfig;
import config.ThemeColors;

public class BleConnectSuccessFragment extends BleSetupBaseFragment {
	private final String TAG = "FragBLEConnSuccess ";

	private View rootView;
	private Button nextButton;
	private TextView successHintText;
	private TextView wifiStrengthTip;
	private TextView wifiWeakTip;
	/**
	 * Filled only once a strength result arrives; setStrengthIndicator swaps in a new progress
	 * drawable on every result.
	 */
	SeekBar strengthSeekBar;

	/**
	 * Captured once in onCreateView and used by requestDeviceStatus, while onNextClicked and
	 * onActivityResult read the activity's selected device again.
	 */
	DeviceItem deviceItem = null;

	/**
	 * Compared with devStatus.hardware in initDeviceState; only a device whose hardware string
	 * equals this value gets the FirmwareUpdater range call.
	 */
	private final String hardwareModel = "AmlogicA113";
	/**
	 * Created with the fragment. Callbacks post through it so that fragment changes run on its
	 * thread, and startAlexaLogin uses it for the loading timeout.
	 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_ble_conn_success, null);

		// The host must be LinkDeviceAddActivity, otherwise this cast throws; the result may be
		// null, and each later use checks for that.
		deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
		placeholder();
		// Both the config flag and a selected device are required; otherwise no silent-upgrade
		// request is sent.
		if (AppConfig.silentUpgradeEnabled) {
			if (deviceItem != null)
				SilentUpgradeSender.startSilentUpgrade(deviceItem, "2:0", "5:0", null);
		}
		// initViews must run first, because bindListeners and applyButtonStyle dereference
		// nextButton, which is only assigned there.
		initViews();
		bindListeners();
		initDeviceState();
		bindButtons(rootView);
		return rootView;
	}

	public void initViews() {
		wifiStrengthTip = (TextView) rootView.findViewById(R.id.wifi_strength_tip);
		wifiWeakTip = (TextView) rootView.findViewById(R.id.wifi_strength_tip_wifiweak);
		wifiWeakTip.setVisibility(View.INVISIBLE);
		strengthSeekBar = (SeekBar)rootView.findViewById(R.id.vseek_strength);
		nextButton = ((Button) rootView.findViewById(R.id.btn_connect_success_next));
		successHintText = (TextView) rootView.findViewById(R.id.vezlink_success_hinta);

		// Starts empty, so with no WifiInfo the hint is formatted with an empty network name.
		// getSSID returns the name wrapped in double quotes when it decodes as UTF-8, and
		// trimQuotes strips these before display.
		String currentSSID = "";
		WifiInfo myWifiInfo = WifiUtils.getWifiInfo();
		if (myWifiInfo != null) {
			currentSSID = myWifiInfo.getSSID();
		}
		if(null != currentSSID){
			currentSSID = WAApplication.trimQuotes(currentSSID);
			if(null != successHintText)
				successHintText.setText(String.format(SkinStrings.getString("adddevice_Device_is_connected_to____successfully"), currentSSID));
		}

		nextButton.setText(SkinStrings.getString("adddevice_Next"));
		// Three localized lines joined by newlines; the text stays invisible until
		// requestDeviceStatus sees a strength of 50% or less.
		String wifiWeakTips = SkinStrings.getString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_")
				+ "\n" + SkinStrings.getString("adddevice_1_Please_move_the_device_closer_to_the_router")
				+ "\n" + SkinStrings.getString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");
		wifiWeakTip.setText(wifiWeakTips);
		// Shows the loading text in the percentage slot until the property request answers; on
		// error it stays that way.
		wifiStrengthTip.setText(String.format(SkinStrings.getString("adddevice_Current_Wi_Fi_strength_of_device___"), SkinStrings.getString("adddevice_Loading____")));

		// Same test as in onNextClicked: an empty name, or a name still equal to ssidName, means
		// the rename screen follows.
		if (deviceItem != null) {
			if (TextUtils.isEmpty(deviceItem.Name) || deviceItem.Name.equals(deviceItem.ssidName))
				setNextText(rootView, SkinStrings.getString("adddevice_NEXT"));
			else
				setNextText(rootView, SkinStrings.getString("adddevice_Finish"));
		}
		setTitle(rootView, SkinStrings.getString("adddevice_Connected").toUpperCase());
		setPrevVisible(rootView, false);
		setNextVisible(rootView, true);
		setCancelButtonVisible(rootView, false);
		setNextText(rootView, "");
	}
	
	/**
	 * Picks an asset by strength bucket: up to 33, 34–66, 67–99, and 100 or more, the last tinted
	 * with the theme colour. For example, 50 uses the 004 asset. The asset is wrapped in a
	 * ScaleDrawable that scales width only, anchored left, so the bar fills in proportion to
	 * progress against the bar's max.
	 */
	private void setStrengthIndicator(int wifiStrength){
		// A newly built LayerDrawable has empty bounds, so the old bounds are saved here and
		// restored after the swap; without this the bar would not draw until the next layout.
		Rect progressDrawableBounds = strengthSeekBar.getProgressDrawable().getBounds();
		ColorDrawable statusSignBackProgressDrawable = new ColorDrawable(Color.TRANSPARENT);
		ColorDrawable statusSignSecondProgressDrawable = new ColorDrawable(Color.TRANSPARENT);
		Drawable statusSignProgressDrawable = null;

		if (wifiStrength <= 33) {
			statusSignProgressDrawable = SkinStrings.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_003_default_an");
		} else if (wifiStrength <= 66) {
			statusSignProgressDrawable = SkinStrings.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_004_default_an");
		} else if (wifiStrength < 100) {
			statusSignProgressDrawable = SkinStrings.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_005_1_default_an");
		} else {
			statusSignProgressDrawable = SkinStrings.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_005_default_an");
			if(statusSignProgressDrawable != null)
				statusSignProgressDrawable = SkinStrings.tintDrawable(WAApplication.instance, statusSignProgressDrawable, ThemeColors.themeColor); // 满信号设置为主题颜色
		}
		// When the skin lacks the asset, the bar keeps its previous drawable and visibility.
		if(null == statusSignProgressDrawable) return;
		
		ScaleDrawable wifiStrengthIndicatorDrawble = new ScaleDrawable(statusSignProgressDrawable, Gravity.LEFT, 1, -1);
		LayerDrawable drawable = new LayerDrawable(new Drawable[]{statusSignBackProgressDrawable, statusSignSecondProgressDrawable, wifiStrengthIndicatorDrawble});

		// ProgressBar finds layers by these ids; the progress layer's level follows setProgress,
		// which drives the ScaleDrawable width.
		drawable.setId(0, android.R.id.background);
		drawable.setId(1, android.R.id.secondaryProgress);
		drawable.setId(2, android.R.id.progress);
		strengthSeekBar.setVisibility(View.VISIBLE);
		strengthSeekBar.setProgress(wifiStrength);
		strengthSeekBar.setProgressDrawable(drawable);
		strengthSeekBar.getProgressDrawable().setBounds(progressDrawableBounds);
	}
	
	/**
	 * The in-page button goes through the same onNextClicked as the base class's Next control.
	 */
	public void bindListeners() {
		nextButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextClicked();
			}
		});
	}

	/**
	 * Reads the selected device again rather than the field, and skips the firmware call when
	 * there is no status.
	 */
	public void initDeviceState() {
		DeviceItem currentDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
		if (currentDevice != null && currentDevice.devStatus != null) {
			if (currentDevice.devStatus.hardware.equals(hardwareModel)) {
				silentUpgrade(currentDevice);
			}
		}

		applyTheme(rootView);

		applyButtonStyle();
	}

	/**
	 * The drawable is wrapped so that the normal/pressed colour state list can tint it, then sized
	 * to the resource's minimum dimensions. Without a state list, the untinted wrapper is still
	 * applied.
	 */
	private void applyButtonStyle(){
		Drawable mButtonBg = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
		Drawable drawable = SkinStrings.wrapDrawable(mButtonBg);
		ColorStateList csl = SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
		if (csl != null) {
			drawable = SkinStrings.tintWithStateList(drawable, csl);
		}
		if(null != drawable && null != nextButton) {
			drawable.setBounds(0, 0, mButtonBg.getMinimumWidth(), mButtonBg.getMinimumHeight());
			nextButton.setBackground(drawable);
			nextButton.setTextColor(ThemeColors.buttonTextColor);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// In setup mode 1, returning here does not keep this screen: the activity closes if any
		// device is registered, and otherwise goes back to device search. In other modes the
		// strength is fetched again on every resume.
		if (LinkDeviceAddActivity.setupMode == 1) {
			if (getActivity() == null) return;
			if (DeviceRegistry.getInstance().hasDevices()) {
				getActivity().finish();
			} else {
				((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
			}
		} else {
			requestDeviceStatus();
		}
	}
	
	/**
	 * rssiToPercent converts the device's RSSI; for example, a result of 40 shows "40%", makes the
	 * warning visible and picks the 34–66 asset. The warning threshold is inclusive, so 50% warns
	 * and 51% hides it.
	 */
	private void requestDeviceStatus() {
		if (deviceItem == null) return;
		AppLogger.log("BLE-SETUP", "requestDeviceProperty DeviceItem Info: " + deviceItem.toString());
		DeviceCommands.fetchDeviceProperty(deviceItem, new DeviceCommands.PropertyCallback() {
			@Override
			public void onResult(String s, DeviceProperty deviceProperty) {
				int volume = WifiUtils.rssiToPercent(deviceProperty.rssi);
				String wifiStrengthValue = volume + "%";
				String currentWifiStrength = SkinStrings.getString("adddevice_Current_Wi_Fi_strength_of_device___");
				wifiStrengthTip.setText(String.format(currentWifiStrength, wifiStrengthValue));
				if(volume <= 50){
					wifiWeakTip.setVisibility(View.VISIBLE);
				}else{
					wifiWeakTip.setVisibility(View.INVISIBLE);
				}

				setStrengthIndicator(volume);
			}

			@Override
			public void onError(Throwable throwable) {
				// Failures are only logged; the UI keeps the loading text and no bar.
				if (throwable != null)
					AppLogger.log("BLE-SETUP", "BLE connect success & get status failed: " + throwable.getMessage());
			}
		});
	}

	@Override
	public void onPrevClicked() {
		super.onPrevClicked();

		if (getActivity() != null) getActivity().finish();
	}

	/**
	 * Without a rename, the assistant is chosen from WAApplication.instance.lastDevice, not the
	 * selected device. Priority is Alexa, then TVS, then DuerOS, and each needs both a non-empty
	 * version string and its feature flag; otherwise the activity finishes.
	 */
	@Override
	public void onNextClicked() {
		super.onNextClicked();

		if (getActivity() == null) return;
		DeviceItem item = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();

		if (item == null) return;
		if (item.Name.trim().length() == 0 || item.Name.equals(item.ssidName)) {
			AppLogger.log("BLE-SETUP", "FragBLEConnSuccess come to rename");
			// Passed through a static field; request code 1 is matched in onActivityResult when
			// the rename screen returns.
			AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", item);
			Intent iReName = new Intent(getActivity(), AliasSettingActivity.class);
			iReName.putExtra("fromWPS", "fromWPS");
			startActivityForResult(iReName, 1);
			return;
		}
		AppLogger.log("BLE-SETUP", "FragBLEConnSuccess choose resource");
		DeviceItem deviceItem = WAApplication.instance.lastDevice;
		if (deviceItem == null) return;
		AppLogger.log("BLE-SETUP", "FragBLEConnSuccess deviceItem.Name: " + deviceItem.Name + ", IP: " + deviceItem.IP + ", alexa_ver: " + deviceItem.devStatus.alexa_ver);
		if (!StringUtils2.isEmpty(WAApplication.instance.lastDevice.devStatus.alexa_ver) && AppConfig.alexaEnabled) {
			checkAlexaUserInfo(deviceItem);
		} else if (!StringUtils2.isEmpty(WAApplication.instance.lastDevice.devStatus.tvs_ver) && AppConfig.tvsEnabled) {
			TvsLoginManager.getInstance().startLogin(getActivity(), deviceItem);
		} else if (!StringUtils2.isEmpty(WAApplication.instance.lastDevice.devStatus.dueros_ver) && AppConfig.duerosEnabled) {
			// The DuerOS branch goes through startAlexaLogin, which queries DuerosAccount with
			// "ALEXA" and ends in openDuerosLogin.
			startAlexaLogin(deviceItem);
		} else {
			getActivity().finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only request 1 with result 2 reads the extras, checked in the order Alexa, tvs, DUEROS.
		// Any other result goes to the direct-switch fragment when that applies, or finishes.
		if (requestCode == 1 && resultCode == 2) {
			AppLogger.log("BLE-SETUP", "FragBLEConnSuccess coming back to choose resource");

			if (getActivity() == null) return;
			DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
			if (deviceItem == null) return;

			if (intent.hasExtra("Alexa")) {
				boolean loggedIn = intent.getBooleanExtra("Alexa", false);
				// With the splash flag on, a logged-in user gets the ready screen, and a
				// logged-out user gets AlexaSetupFragment when an AlexaSplash profile was
				// returned, else the ready screen. With the flag off, the boolean goes straight
				// through.
				if (AppConfig.alexaSplashEnabled) {
					AppLogger.log("BLE-SETUP", "FragBLEConnSuccess alexa login:" + loggedIn);
					if (loggedIn) {
						openAlexaLogin(deviceItem, true);
					} else {
						if (intent.hasExtra("AlexaSplash")) {
							AlexaProfileInfo alexaProfileInfo = (AlexaProfileInfo)intent.getSerializableExtra("AlexaSplash");
							AppLogger.log("BLE-SETUP", "FragBLEConnSuccess goto AlexaSplash");
							openAmazonSplash(deviceItem, alexaProfileInfo);
						} else {
							openAlexaLogin(deviceItem, false);
						}
					}
				} else {
					openAlexaLogin(deviceItem, loggedIn);
				}
			} else if (intent.hasExtra("tvs")) {
				TvsLoginManager.getInstance().startLogin(getActivity(), deviceItem);
			} else if (intent.hasExtra("DUEROS")) {
				boolean isLogged = intent.getBooleanExtra("DUEROS", false);
				openDuerosLogin(deviceItem, isLogged);
			} else {
				// Applies only when direct switching is enabled and the phone is directly
				// connected; the replacement is not added to the back stack.
				if (AppConfig.directSwitchEnabled && WifiUtils.isDirectConnected()) {
					DirectSwitchNetworkFragment f = new DirectSwitchNetworkFragment();
					((LinkDeviceAddActivity) getActivity()).replaceFragment(f, false);
				} else {
					getActivity().finish();
				}
			}
		} else {
			if (AppConfig.directSwitchEnabled && WifiUtils.isDirectConnected()) {
				DirectSwitchNetworkFragment f = new DirectSwitchNetworkFragment();
				((LinkDeviceAddActivity) getActivity()).replaceFragment(f, false);
			} else {
				getActivity().finish();
			}

		}
	}

	/**
	 * Shows a loading dialog with a 20-second timeout that is not cancelled, so it also runs after
	 * a callback; it only hides the dialog. Success posts the result, and the user counts as
	 * logged in only when msg equals "login". Error shows a failure toast and stays on this page.
	 */
	private void startAlexaLogin(final DeviceItem deviceItem) {
		String tips = SkinStrings.getString("BLE_Please_wait");
		WAApplication.instance.toggleLoadingDialog(getActivity(), true, tips);

		if (handler == null) return;
		handler.postDelayed(() -> dismissLoading(), 20 * 1000);

		DuerosAccount.getUserInfo(deviceItem, "ALEXA", new DuerosAccount.LoginCallback() {
			@Override
			public void onSuccess(DuerosLoginInfo loginInfo) {
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
				if (handler == null) return;
				handler.post(() -> handleLoginResult(deviceItem, loginInfo));
			}

			@Override
			public void onError(int errorCode, Exception error) {
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
				WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("adddevice_Fail"));
			}

			private void handleLoginResult(final DeviceItem deviceItem, final DuerosLoginInfo info) {
				openDuerosLogin(deviceItem, info.msg.equals("login"));
			}
		});
	}

	private void dismissLoading() {
		WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
	}
	
	/**
	 * frameId tells the next fragment which container it lives in. The activity check comes after
	 * the fragment is built, so a detached fragment builds it but never shows it.
	 */
	private void openDuerosLogin(final DeviceItem device, boolean logged) {
		DuerosReadyInfoFragment f = new DuerosReadyInfoFragment();
		DuerosDataInfo dataInfo = new DuerosDataInfo(1);
		dataInfo.deviceItem = device;

		dataInfo.frameId = R.id.vlink_add_frame;
		f.setDataInfo(dataInfo);
		f.setLoggedIn(logged);

		if (getActivity() == null) return;
		((LinkDeviceAddActivity) getActivity()).replaceFragment(f, false);
	}

	/**
	 * Four outcomes, each of which first hides the loading dialog. Not logged in opens the ready
	 * screen logged out; a profile opens the Amazon setup screen, and a null profile does nothing
	 * more; logged in opens the ready screen logged in; an error shows a toast and then opens the
	 * ready screen logged out.
	 */
	private void checkAlexaUserInfo(final DeviceItem a) {
		WAApplication.instance.toggleLoadingDialog(getActivity(), true, null);

		AlexaHelper.checkLoginStatus(a, new AlexaCallback() {
			@Override
			public void onNotLoggedIn() {
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

				handler.post(new Runnable() {
					@Override
					public void run() {
						AppLogger.log("BLE-SETUP", "FragBLEConnSuccess AlexaPresenter.getUserInfo:zentaliaSplash");
						openAlexaLogin(a, false);
					}
				});
			}

			@Override
			public void onProfileLoaded(final AlexaProfileInfo info) {
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

				if (info == null) return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						AppLogger.log("BLE-SETUP", "FragBLEConnSuccess AlexaPresenter.getUserInfo:amazonSplash");
						openAmazonSplash(a, info);
					}
				});
			}

			@Override
			public void onLoggedIn() {
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

				handler.post(new Runnable() {
					@Override
					public void run() {
						AppLogger.log("BLE-SETUP", "FragBLEConnSuccess AlexaPresenter.getUserInfo:userAlreadyLogged");
						openAlexaLogin(a, true);
					}
				});
			}

			@Override
			public void onError(Exception e) {
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
				WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("adddevice_Fail"));

				handler.post(new Runnable() {
					@Override
					public void run() {
						AppLogger.log("BLE-SETUP", "FragBLEConnSuccess AlexaPresenter.getUserInfo:onFailure");
						openAlexaLogin(a, false);
					}
				});
			}
		});
	}

	/**
	 * Always marks the user as logged in and passes the profile returned by the login check or the
	 * rename result.
	 */
	private void openAmazonSplash(final DeviceItem deviceItem, final AlexaProfileInfo profile) {
		AlexaSetupFragment f = new AlexaSetupFragment();
		DataInfo info = new DataInfo();
		info.deviceItem = deviceItem;
		info.frameId = R.id.vlink_add_frame;
		f.setDeviceInfo(info);
		f.setProfile(profile);
		f.setLoggedIn(true);
		((LinkDeviceAddActivity) getActivity()).replaceFragment(f, false);
	}

	/**
	 * The easylink flag tells AlexaReadyInfoFragment that it was reached from device setup.
	 */
	private void openAlexaLogin(final DeviceItem a, boolean logged) {
		AlexaReadyInfoFragment f = new AlexaReadyInfoFragment();
		DataInfo dataInfo = new DataInfo();
		dataInfo.deviceItem = a;
		dataInfo.frameId = R.id.vlink_add_frame;
		f.setDeviceInfo(dataInfo);
		f.setLoggedIn(logged);
		f.setFromEasylink(true);
		((LinkDeviceAddActivity) getActivity()).replaceFragment(f, false);
	}
	
	/**
	 * The outcome is only logged; the setup screen continues whether or not the request succeeds.
	 */
	private void silentUpgrade(final DeviceItem deviceItem) {
		FirmwareUpdater.setTimeRange(deviceItem, "2:0", "5:0", new HttpClient.ResultCallback() {
			@Override
			public void onSuccess(Object o) {
				AppLogger.log("BLE-SETUP", "FragBLEConnSuccess ------Slience Upgrade Successfully!------");
			}

			@Override
			public void onFailure(Exception error) {
				AppLogger.logError("BLE-SETUP", "FragBLEConnSuccess ------Slience Upgrade Failed------");
			}
		});
	}

	private void placeholder() {
	}
}
