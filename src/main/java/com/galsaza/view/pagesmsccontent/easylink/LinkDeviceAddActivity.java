/*
 * Runs a multi-step speaker network set-up wizard inside one container view. Each STEPLINK value
 * is turned into a freshly built fragment by buildFragment, and replaceFragment swaps it into
 * vlink_add_frame on the UI thread. onCreate picks the first step from the launch intent's extras,
 * or from AppConfig feature flags when no known extra is present. Fragments then move the flow on
 * by calling goToStep or goToStepAndStack on this activity. The public static fields are shared by
 * the step fragments and outlive any one activity instance; onCreate resets only retryCount,
 * deviceSearchDone and currentStepIndex. Back key presses, the app's Wi-Fi broadcasts and BLE
 * manager callbacks are routed to the current fragment, to logging or to statistics.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.actionbarsherlock.internal.nineoldandroids.view.ViewHelper;

import com.zentalia.ble.info.InfoListener;
import com.zentalia.ble.util.Logger2;
import com.zentalia.ble.manager.BleManager;
import com.zentalia.statisticslibrary.StatisticManager;
import com.zentalia.statisticslibrary.bean.BLEConnectModel;
import com.skin.SkinStrings;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.easylink.SpeakerSelectModeItem;
import com.galsaza.navigation.NavigationManager;
import com.galsaza.navigation.TvsLoginManager;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.FirstRunUtils;
import com.galsaza.utils.PermissionDialogHelper;
import com.galsaza.utils.statusbar.NavigationBarHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSetupFragment;
import com.galsaza.view.pagesmsccontent.amazon.AlexaStatusFragment;
import com.galsaza.view.pagesmsccontent.amazon.AlexaThemeFragment;
import com.galsaza.view.pagesmsccontent.amazon.AmazonLoginFragment;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.easylink.bleconnect.BleConnectSuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.bleconnect.BleDeviceListFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble.link.BleGuideFragment;
import com.galsaza.view.pagesmsccontent.easylink.bleconnect.BleLink24gFragment;
import com.galsaza.view.pagesmsccontent.easylink.bleconnect.BleWifiPasswordFragment;
import com.galsaza.view.pagesmsccontent.easylink.bleconnect.BleWpsFragment;
import com.galsaza.view.pagesmsccontent.easylink.bleconnect.ConnConfigFragment;
import com.galsaza.view.pagesmsccontent.easylink.bleconnect.ConnFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_2.connect.BleSetupModeFragment;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_2.setup.BleSetupSearchFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectAlmostDoneFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectChooseNetworkFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectConnectFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectConnectSuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectDeviceListFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectResearchFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectSelectDeviceFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.almostdone.AlmostDoneFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.guide.DirectGuideFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct24g.Direct24GFragment;
import com.galsaza.view.pagesmsccontent.easylink.ez3.Ez3AnotherNetworkFragment;
import com.galsaza.view.pagesmsccontent.easylink.ez3.Ez3ApListFragment;
import com.galsaza.view.pagesmsccontent.easylink.ez3.Ez3ConnectFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.ez3.Ez3ConnectingFragment;
import com.galsaza.view.pagesmsccontent.easylink.ez3.Ez3SelectDeviceFragment;
import com.galsaza.view.pagesmsccontent.easylink.ez3.Ez3SuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.ez3.Ez3WifiPasswordFragment;
import com.galsaza.view.pagesmsccontent.easylink.linkconfig.LinkConfigFragment;
import com.galsaza.view.pagesmsccontent.easylink.linkconfig.LinkConnectFragment;
import com.galsaza.view.pagesmsccontent.easylink.linkconfig.LinkDeviceSearchFragment;
import com.galsaza.view.pagesmsccontent.easylink.linkconfig.LinkFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.linkconfig.LinkWifiSettingFragment;
import com.galsaza.view.pagesmsccontent.easylink.linkconfig.PasswordFragment;
import com.galsaza.view.pagesmsccontent.easylink.linkconfig.SimpleLinkFragment;
import com.galsaza.view.pagesmsccontent.easylink.linkconfig.SuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.linkconfig.WpsConnectFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ConnectNetworkFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.DeviceConfigFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.DeviceDropModeFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.DeviceSettingFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.EasyLinkFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.EasyLinkRetryFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.EasyLinkSuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.InputPasswordFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.LinkSearchFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.PowerNoticeFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.WpsFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.CompatibleSpeakerFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.DeviceModeFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.DirectFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.DirectSuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.LinkHelpFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.LinkPasswordFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.LinkSuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.NetworkConfigFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.NewConnectNetworkFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.NewDeviceConfigFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.NewLinkFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.NewWpsFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.NoWifiFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.SearchFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.UserCancelFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.Wifi24GNoticeFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.WifiSettingFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.GuidedLinkFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.GuidedStepFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.ThemedLinkFragment;
import config.AppConfig;

import java.lang.ref.WeakReference;

/**
 * Implements InfoListener so BLE info events become statistics records, and LogPrinter so BLE log
 * lines reach AppLogger; both hooks are attached only inside getLinkManager.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class LinkDeviceAddActivity extends FragmentActivity implements InfoListener,Logger2.LogPrinter {
	/**
	 * Null until getLinkManager first builds it; onDestroy releases it and sets it back to null.
	 */
	private BleManager linkManager;

	/**
	 * Static fields like this keep their value after the activity finishes, and onCreate does not
	 * reset them, so a new flow starts with whatever the previous run left behind.
	 */
	public static boolean linkFlowActive = true;

	public static String pendingSsid = "";

	/**
	 * Instance fields, unlike the static pending values, so they start empty for every new
	 * activity instance.
	 */
	public String ssid = "";
	public String password = "";
	public String deviceName = "";

	/** Set-up mode of the running flow; 1 makes the Bluetooth success page leave instead of staying. */
	public static int setupMode = 0;

	public static String pendingPassword = "";

	public static String pendingDeviceId = "";
	public static String pendingIp = "";
	/**
	 * Read in onCreate. When it is true and the intent carries LinkLoader, no first step is shown
	 * at all, and nothing in onCreate clears it.
	 */
	public static boolean skipDeviceSearch = false;

	/**
	 * Written only by the LinkLoader branch (true) and the default branch (false) of onCreate;
	 * every other launch extra leaves the previous value in place.
	 */
	public static boolean fromLinkLoader = false;

	/**
	 * updateSettingFlag rewrites this on every step change: it is true only for the four setting
	 * or connect-network steps and false for all others.
	 */
	public static boolean inSettingFlow = false; // 用于标识是否处于系统设置流程

	/**
	 * Cleared in each onCreate, together with retryCount and currentStepIndex.
	 */
	public static boolean deviceSearchDone = false;

	public static int retryCount = 0;

	public static String lastSsid = "";

	public static boolean wifiConnected = false;

	/**
	 * The per-instance copy of the chosen device. setSelectedDevice also mirrors every write into
	 * WAApplication.instance.lastDevice, and the onCreate branches read the device back from
	 * there.
	 */
	private DeviceItem selectedDevice;

	public static SpeakerSelectModeItem selectedSpeakerMode = null;

	public static ApScanItem currentDeviceModel;

	/** The speaker's status read over its own access point during a direct set-up. */
	public static DeviceProperty linkDeviceInfo;

	public static ScanResult selectedScanResult;



	public static WifiInfo currentWifiInfo;

    public static boolean bleLinkActive=false;

    public static WifiInfo connectedWifiInfo;

	public static boolean directLinkMode = false;

	public static boolean alexaMode = false;

	/**
	 * Lists every screen the wizard can show, each with a short desc label. buildFragment maps
	 * several values to one fragment class; for example, LINK_DEVICES_ADD_STEP1,
	 * LINK_DEVICES_ADD_STEP2, LINK_DEVICES_SELECT_MODE, LINK_DEVICES_ADDED and LINK_DEVICES_HELP
	 * all build GuidedLinkFragment.
	 */
	public enum STEPLINK {

		/**
		 * Built as ZipCodeFragment; onCreate starts here when the intent has a zipcode extra.
		 */
		LINK_ZIP_CODE("choose language of Alexa"),
		LINK_ALEXA_LANGUAGE("choose language of Alexa"),
		/**
		 * None of the LINK_YZ_ values has a case in buildFragment, so they reach its default and
		 * return null, and replaceFragment then leaves the current page showing.
		 */
		LINK_YZ_STEP1("input pwd"),
		LINK_YZ_STEP2("show wps"),
		LINK_YZ_STEP3("link right now"),
		LINK_YZ_STEP4("link failed and retry"),

		LINK_YZ_OK("link successful"),
		LINK_YZ_OK_THEN_DEVICES_STATUS("link ok then access devices status"),
		LINK_YZ_RETRY("link retry"),
		LINK_YZ_FAILED("link failed"),

		LINK_YZ_DEVICES_SEARCH("device search for 2 seconds"),
		LINK_YZ_DEVICES_SETTING("device setting"),
		LINK_YZ_SET_CONNECT_NETWORK("setting connect network"),
		
		/**
		 * Builds NewWpsFragment when AppConfig.newLinkUiEnabled is set and WpsFragment otherwise.
		 * It is the default first step when wpsFirstEnabled is set and no BLE or direct flag wins
		 * first.
		 */
		LINK_STEP_WPS("show wps"),
		LINK_POWER_NOTICE("power notice"),
		LINK_DEVICE_MODE("device mode"),
		LINK_DEVICE_DROP_MODE("device mode"),
		LINK_INPUT_PWD("input pwd"),
		LINK_STEP_DEVICE_CONFIG("link config stop"),
		/**
		 * buildFragment throws IllegalArgumentException for this value and for LINK_NEW_STEP_NULL.
		 * The throw happens before replaceFragment is reached, so it propagates to the caller of
		 * goToStep.
		 */
		LINK_STEP_NULL("link failed and retry"),
		LINK_SUCCESS("link successful"),
		LINK_RETRY("link retry"),
		LINK_FAILED("link failed"),
		LINK_DIRECT_FAILED("link direct failed"),
		LINK_DIRECT_SUCCESS("link direct success"),

		/**
		 * First step for the LinkLoader and fromBLElist launches. It builds SearchFragment or
		 * LinkSearchFragment, and onKeyDown gives both of them the double-press-to-exit behaviour.
		 */
		LINK_DEVICES_SEARCH("device search for 2 seconds"),
		LINK_DEVICES_SELECT_MODE("corvane select device mode"),
		LINK_DEVICES_ADDED("corvane device added"),
		LINK_DEVICES_ADD_STEP1("corvane device add step1"),
		LINK_DEVICES_ADD_STEP2("corvane device add step2"),
		LINK_DEVICES_ADD_STEP3("corvane device add step3"),

		/**
		 * The four LINK_ALEXA_ steps build the same settings fragment as LINK_DEVICES_SETTING, but
		 * only LINK_DEVICES_SETTING sets inSettingFlow.
		 */
		LINK_ALEXA_1("corvane alexa step 1"),
		LINK_ALEXA_2("corvane alexa step 2"),
		LINK_ALEXA_3("corvane alexa step 3"),
		LINK_ALEXA_4("corvane alexa step 4"),

		LINK_DEVICES_HELP("corvane link help"),
		LINK_DEVICES_SETTING("device setting"),
		LINK_SET_CONNECT_NETWORK("setting connect network"),

		LINK_SPEAKER_COMPATIBLE("device compatible"),
		/**
		 * Builds Wifi24GNoticeFragment; it is the default first step when wifi24gNoticeEnabled is
		 * set and every earlier flag is off.
		 */
		LINK_2P4G("2.4G"),
		LINK_USER_CANCEL("link user cancel"),
		/**
		 * Chosen by onCreate when the LinkLoader extra is exactly "no wifi".
		 */
		LINK_NOWIFI("please open wifi"),
		LINK_NETWORK_CONFIG("network config"),
		LINK_HELP("help"),
		
		//新版 Link easy 配网
		LINK_NEW_STEP_PWD("input password"),
		/**
		 * The LINK_NEW_ family always builds the linkconfig fragments, whatever newLinkUiEnabled
		 * says.
		 */
		LINK_NEW_STEP_WPS("show wps"),
		LINK_NEW_STEP_DEVICE_CONFIG("link config stop"),
		LINK_NEW_STEP_NULL("link failed and retry"),
		LINK_NEW_SUCCESS("link successful"),
		LINK_NEW_RETRY("link retry"),
		LINK_NEW_FAILED("link failed"),
		LINK_NEW_DEVICES_SEARCH("device search for 2 seconds"),
		LINK_NEW_DEVICES_SETTING("device setting"),
		LINK_NEW_SET_CONNECT_NETWORK("setting connect network"),

		//新版 Link Direct 配网
		LINK_DIRECT_DEVICE_LIST("direct device list"),
		/**
		 * Builds Ez3SelectDeviceFragment when AppConfig.ez3DirectEnabled is set and
		 * DirectSelectDeviceFragment otherwise; it is also the first step for
		 * DIRECTLINK_FROM_EASYLINK launches.
		 */
		LINK_DIRECT_SELECT_DEVICE("direct select your device"),
		LINK_DIRECT_CHOOSE_NETWORK("direct choose your network"),
		LINK_DIRECT_ALMOST_DONE("direct almost done"),
		LINK_DIRECT_CONNECT_FAILED("direct connect failed"),
		LINK_DIRECT_RESEARCH("direct research"),
		LINK_DIRECT_CONNECT_SUCCESS("direct connect success"),

		//EZ3配网
		LINK_DIRECTEZ3_CHOOSE_APLIST("direct ez3 choose speaker reback aplist"),
		/**
		 * The EZ3 steps each map to exactly one ez3 fragment, with no flag choosing between
		 * variants.
		 */
		LINK_DIRECTEZ3_INPUT_WIFI_PASSWORD("direct ez3 input wifi password"),
		LINK_DIRECTEZ3_ANOTHER_NETWORK("direct ez3 recheck another"),
		LINK_DIRECTEZ3_CONNECT_FAILED("direct ez3 connect failed"),
		LINK_DIRECTEZ3_CONNECTING("direct ez3 connecting"),
		LINK_DIRECTEZ3_SUCCESS("direct ez3 success"),

		//百度配网
		LINK_BAIDU_DIRECT_SELECT_MODE("select the mode of pair"),
		LINK_BAIDU_DIRECT_READY("ready to direct for baidu"),
		LINK_BAIDU_DIRECT_DEVICE_LIST("device list"),
		LINK_BAIDU_DIRECT_CHOOSE_NETWORK("select device for Baidu"),
		LINK_BAIDU_DIRECT_CONFIGURATION("connect for Baidu"),
		LINK_BAIDU_DIRECT_SUCCESS("connect failed for Baidu"),
		LINK_BAIDU_DIRECT_FAILED("connect success for Baidu"),
		/**
		 * Default first step when baiduLoginEnabled is set. This value and the other LINK_BAIDU_
		 * values get their fragment from NavigationManager instead of constructing one here.
		 */
		LINK_BAIDU_LOGIN_READY("login in Baidu"),
		LINK_BAIDU_LOGIN_SUCCESS("login success for Baidu"),
        LINK_BLE_24G("the page of ble 24g"),
        /**
         * Default first step when either BLE flag is set. It builds BleSetupModeFragment when
         * bleLink2Enabled is set and BleWpsFragment otherwise.
         */
        LINK_BLE_WPS("the page of ble wps"),
        LINK_BLE_LIST("the list of ble device"),
        LINK_BLE_PWD("input password"),

        LINK_BLE_CONFIG("config device with ble"),
        LINK_BLE_SUCCESS("connect success"),
        LINK_BLE_FAILED("connect failed");

		/**
		 * Set once by the constructor.
		 */
		private String desc;
		private STEPLINK(String desc) {
			this.desc = desc;
		}
	}

	/**
	 * Set only by the ConnectNetwork branch of onCreate; it stays null for every other launch.
	 */
	private Intent connectIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set. The permission request is asynchronous, so the first step
		// below is chosen without waiting for the user's answer.
		checkAndRequestPermissions();
		setContentView(R.layout.act_link_add);
		retryCount = 0; // 每次进入 Activity 重置计数
		deviceSearchDone = false;
		// Static, so a value left over from an earlier instance is cleared here; onDestroy clears
		// it again.
		currentStepIndex = -1;
		// shouldUseTranslucentStatus is false, so this only sets the soft-input mode.
		setupStatusBar();
		// Registered before the intent check, so the receiver is active even when the method
		// returns early below; onDestroy unregisters it.
		registerWifiReceiver();
		Intent intent = getIntent();
		// With no intent, no step fragment is placed and the frame stays empty.
		if (intent == null) {
			return;
		}
		// The extras are tested in this fixed order and the first match wins. For example, an
		// intent carrying both LinkLoader and zipcode goes to the device search, not the zip-code
		// page.
		if (intent.hasExtra("LinkLoader")) {
			fromLinkLoader = true;
			if (!skipDeviceSearch) {
				String linkPath = intent.getStringExtra("LinkLoader");
				// Only the exact string "no wifi" selects the no-Wi-Fi page; any other value
				// starts the device search.
				if(linkPath.equals("no wifi")){
					// Passing false keeps the first page off the back stack, so the back stack
					// count is 0 and onKeyDown skips its first dispatch block.
					goToStepAndStack(STEPLINK.LINK_NOWIFI,false);
				}else {
					goToStepAndStack(STEPLINK.LINK_DEVICES_SEARCH, false);
				}
			}
			// 如果 skipDeviceSearch 为 true，什么都不做
		} else if (intent.hasExtra("ConnectNetwork")) {
			// Also sets inSettingFlow to true through updateSettingFlag, because this is one of
			// the four setting steps.
			goToStepAndStack(STEPLINK.LINK_NEW_SET_CONNECT_NETWORK, false);
			connectIntent =intent;
		}
		else if(intent.hasExtra("zipcode")){
			goToStepAndStack(STEPLINK.LINK_ZIP_CODE,false);
		}
		else if (intent.hasExtra("isAlexaLanguage")) {
			goToStepAndStack(STEPLINK.LINK_ALEXA_LANGUAGE, false);
		}
		//amazon alexa
		else if(intent.hasExtra("ALEXA_ACCOUNT_STATUS")){
			// ALEXA_ACCOUNT_STATUS only tells the status page whether the user is logged in.
			// ALEXA_SPLASH chooses between the setup page and the status page.
			boolean isAboutStatus = intent.getBooleanExtra("ALEXA_ACCOUNT_STATUS", false);
			boolean starMode = intent.getBooleanExtra("ALEXA_SPLASH",false);
			DeviceItem deviceItem = WAApplication.instance.lastDevice;
			// Stores the application's last device into both selectedDevice and lastDevice, so
			// getSelectedDevice returns it on the Alexa pages.
			setSelectedDevice(deviceItem);
			if (starMode){
				// Taken from the data extra by a cast; if the extra is missing the setup fragment
				// receives null.
				AlexaProfileInfo profileInfo = (AlexaProfileInfo)intent.getSerializableExtra("data");
				showAlexaFragment(profileInfo);
			}
			else {
				showAmazonFragment(isAboutStatus);
			}
		}
		//spotify
		else if(intent.hasExtra("spotify_login")){
			// This branch places no page, whatever lastDevice holds.
			handleSpotifyLogin();
		}
		else if (intent.hasExtra("EASY_RETRY")) {
			// Resumes at the second guided step, which builds GuidedLinkFragment.
			goToStepAndStack(STEPLINK.LINK_DEVICES_ADD_STEP2, false);

		} else if (intent.hasExtra("DIRECTLINK_FROM_EASYLINK")) {
			goToStepAndStack(STEPLINK.LINK_DIRECT_SELECT_DEVICE, false);

		}
        else if(intent.hasExtra("fromBLElist")){
			// Unlike the LinkLoader branch, this one leaves fromLinkLoader and skipDeviceSearch
			// untouched.
			goToStepAndStack(STEPLINK.LINK_DEVICES_SEARCH,false);
        }
		else {
			fromLinkLoader = false;
			// The flags are checked in priority order. For example, with both BLE flags off,
			// directLinkEnabled on and directDeviceListEnabled off, the flow opens at
			// LINK_DIRECT_SELECT_DEVICE.
			if (AppConfig.baiduLoginEnabled) {
				goToStepAndStack(STEPLINK.LINK_BAIDU_LOGIN_READY, false);
			} else {
				if (AppConfig.bleLinkEnabled||AppConfig.bleLink2Enabled) {
					goToStepAndStack(STEPLINK.LINK_BLE_WPS, false);
				} else {
					if (AppConfig.directLinkEnabled) {
						if (AppConfig.directDeviceListEnabled) {
							// Direct 首页
							goToStepAndStack(STEPLINK.LINK_DIRECT_DEVICE_LIST, false);
						} else {
							// 跳过 Direct 首页，直接进入 SelectDevice
							goToStepAndStack(STEPLINK.LINK_DIRECT_SELECT_DEVICE, false);
						}
					} else {
						if (AppConfig.wpsFirstEnabled) {
							goToStepAndStack(STEPLINK.LINK_STEP_WPS, false);
						} else {
							if (AppConfig.speakerCompatibleEnabled) {
								// The only first step placed on the back stack, so from the start
								// the back key reaches the per-fragment delegation in onKeyDown.
								goToStepAndStack(STEPLINK.LINK_SPEAKER_COMPATIBLE, true);
							} else {
								if (AppConfig.wifi24gNoticeEnabled) {
									goToStepAndStack(STEPLINK.LINK_2P4G, false);
								} else {
									goToStepAndStack(STEPLINK.LINK_INPUT_PWD, false);
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Three exclusive branches ask only for what is missing, judged by the WRITE_EXTERNAL_STORAGE
	 * and ACCESS_COARSE_LOCATION states; READ_EXTERNAL_STORAGE is requested alongside write but
	 * its state is not checked. Request code 1 must match the check in onRequestPermissionsResult.
	 * For example, with write denied and location granted, only the two storage permissions are
	 * requested.
	 */
	private void checkAndRequestPermissions() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.ACCESS_COARSE_LOCATION,},1);
		}
		else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,},1);
		}
		else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,},1);
		}
        // Logger set-up and the first-run hook happen here only when storage write is already
        // granted; otherwise they wait for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
			AppLogger.init(this);
			if (AppFirstTimeSessions.getAppRunFirstStatus()){
				FirstRunUtils.onFirstRun(AppConfig.firstRunOption);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only answers to the request made in checkAndRequestPermissions, which always uses code
		// 1.
		if(requestCode==1) {
			// permissions and grantResults are parallel arrays, so index i pairs each name with
			// its own result.
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];
				int gr = grantResults[i];
				if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
					if (gr== PackageManager.PERMISSION_GRANTED) {
						AppLogger.init(this);
						if (AppFirstTimeSessions.getAppRunFirstStatus()){
						FirstRunUtils.onFirstRun(AppConfig.firstRunOption);
					}
					}
				}
				else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
					// A denied location permission shows an explanatory dialog; a granted one
					// needs no action here.
					if (gr!= PackageManager.PERMISSION_GRANTED) {
						PermissionDialogHelper.showLocationDialog(this);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Asks the application object for its multicast lock on every resume, so it is requested
		// again after each return to the foreground.
		super.onResume();
		((WAApplication)getApplication()).acquireMulticastLock();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only releases a manager that getLinkManager actually built. Setting it to null makes any
		// later getLinkManager call build a fresh one.
		if(linkManager!=null) {
			linkManager.release();
			linkManager=null;
		}
		currentStepIndex = -1;
		// Guarded by receiverRegistered, because unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterWifiReceiver();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The first block runs only when a stacked transaction exists; with an empty back
				// stack, control goes straight to the second dispatch at the fragment lookup
				// below.
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					Fragment curF = getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
					// Search, network-config, themed and BLE-config pages skip this block and are
					// handled by the second dispatch.
					if (curF instanceof BaseLinkFragment) {
						if (!(curF instanceof LinkSearchFragment)
								&&!(curF instanceof NetworkConfigFragment)
								&& !(curF instanceof ThemedLinkFragment)
								&& !(curF instanceof ConnConfigFragment)) {
							// Most pages get their own back handling and the key is consumed.
							// Failed, no-Wi-Fi and search pages instead fall to the double-press
							// exit below.
							if (!(curF instanceof DirectFailedFragment) && !(curF instanceof NoWifiFragment) && !(curF instanceof SearchFragment)) {
								((BaseLinkFragment) curF).onPrevClicked();
								return true;
							}
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								long now = System.currentTimeMillis();
								// Example: a press at 10000 ms records the time and shows the
								// toast. A press at 11500 ms is 1500 ms later, within 2000, so the
								// activity finishes. A press at 12500 ms would have restarted the
								// window instead.
								if (now - lastBackPressTime <= 2000) {
									WAApplication.instance.isInitialized = true;
									lastBackPressTime = 0;
									finish();
									return true;
								} else {
									lastBackPressTime = now;
									WAApplication.instance.showToast(
											this,
											true,
											SkinStrings.getString("content_Exit_application__please_press_Back_Key_again")
									);
									return true;
								}
							}
						}
					}
					else if(curF instanceof AlexaThemeFragment && curF instanceof AlexaSetupFragment){
						((AlexaSetupFragment)curF).handleKeyDown(keyCode,event);
					}
				}

				// Reached when the back stack is empty or the first block did not return. Search,
				// no-Wi-Fi and BLE-search pages go to the double-press exit; every other page is
				// delegated by its type.
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
				if (fragment instanceof WpsFragment) {
					((WpsFragment)fragment).onPrevClicked();
				}
				else if(fragment instanceof BleSetupModeFragment){
					((BleSetupModeFragment)fragment).onPrevClicked();
				}
				else if (!(fragment instanceof LinkSearchFragment)
						&& !(fragment instanceof SearchFragment)
						&& !(fragment instanceof NoWifiFragment)
						&& !(fragment instanceof BleSetupSearchFragment)) {
					if (fragment instanceof InputPasswordFragment) {
						((InputPasswordFragment) fragment).onPrevClicked();
					}
					else if (fragment instanceof LinkPasswordFragment) {
						((LinkPasswordFragment) fragment).onPrevClicked();
					}
					else if (fragment instanceof PowerNoticeFragment) {
						((PowerNoticeFragment) fragment).onPrevClicked();
					}
					else if (fragment instanceof BleWpsFragment){
						((BleWpsFragment)fragment).onPrevClicked();
					}
					else if (fragment instanceof DirectSelectDeviceFragment) {
						((DirectSelectDeviceFragment) fragment).onPrevClicked();
					}
					else if (NavigationManager.getInstance().handlesFragment(fragment)) {
						((BaseLinkFragment) fragment).onPrevClicked();
					}
					else if (fragment instanceof Direct24GFragment) {
						((Direct24GFragment) fragment).onPrevClicked();
					}
					else if (fragment instanceof DirectDeviceListFragment) {
						((DirectDeviceListFragment) fragment).onPrevClicked();
					}
					else if (fragment instanceof DirectGuideFragment) {
						((DirectGuideFragment) fragment).onPrevClicked();
					}
					else if (fragment instanceof BleGuideFragment){
						((BleGuideFragment)fragment).onPrevClicked();
					}
					else {
						// Login and setup pages fall back to the default activity back handling in
						// super.
						if(fragment instanceof AmazonLoginFragment){
							return super.onKeyDown(keyCode, event);
						}
						if (fragment instanceof AlexaSetupFragment){
							return super.onKeyDown(keyCode, event);
						}
						// A fragment that no check above claims gets no back handling at all.
						if (TvsLoginManager.getInstance().handlesFragment(fragment)) {
							((BaseLinkFragment) fragment).onPrevClicked();
						}
					}
				}
				else if (keyCode == KeyEvent.KEYCODE_BACK) {
					long now = System.currentTimeMillis();
					if (now - lastBackPressTime <= 2000) {
						// 两次按下的间隔小于等于2秒，则退出
						WAApplication.instance.isInitialized = true;
						// Resetting the time means the next press after an exit attempt again
						// starts with the toast.
						lastBackPressTime = 0; // 重置时间，防止连续触发
						finish();
						return true;
					}
					else {
						// 第一次按下，记录时间戳
						lastBackPressTime = now;
						// 提示用户再次按下以退出
						WAApplication.instance.showToast(this, true, SkinStrings.getString("content_Exit_application__please_press_Back_Key_again"));
						return true;
					}
				}
				// The delegated pages also end here, reporting the key as unhandled without
				// running the default back handling in super.
				return false;
		}
		// Keys other than back get the default activity handling.
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Called before every step change, so inSettingFlow always describes the step being shown or
	 * requested, even when that step builds a null fragment.
	 */
	private void updateSettingFlag(STEPLINK step) {
		switch (step) {
			case LINK_DEVICES_SETTING:
			case LINK_NEW_DEVICES_SETTING:
			case LINK_SET_CONNECT_NETWORK:
			case LINK_NEW_SET_CONNECT_NETWORK:
				inSettingFlow = true;
				break;
			default:
				inSettingFlow = false;
				break;
		}
	}
	/**
	 * Always adds to the back stack, so back can return to the previous step.
	 */
	public void goToStep(STEPLINK step) {
		updateSettingFlag(step);
		replaceFragment(getFragmentForStep(step),true);
	}
	/**
	 * Lets the caller choose whether back can return to the previous page; onCreate passes false
	 * for most first steps.
	 */
	public void goToStepAndStack(STEPLINK step, boolean isAddStack) {
		updateSettingFlag(step);
		replaceFragment(getFragmentForStep(step),isAddStack);
	}
	/**
	 * runOnUiThread runs the block at once when called on the UI thread and posts it otherwise, so
	 * background callbacks can change steps. A null fragment leaves the current page in place.
	 */
	public void replaceFragment(Fragment fragment,boolean isAddTack) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (fragment == null){
					return;
				}
				FragmentManager fragmentManager = getSupportFragmentManager();
				if (fragmentManager == null){
					return;
				}
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				if (transaction == null){
					return;
				}
				transaction.replace(R.id.vlink_add_frame, fragment);

				if(isAddTack) {
					// A null name is enough, since popping here is always by single step, and the
					// back stack count feeds the first check in onKeyDown.
					transaction.addToBackStack(null);
				}
				// Commits even after the activity state has been saved, so a step change that
				// arrives late does not throw. The cost is that such a change may be lost if the
				// activity is restored.
				transaction.commitAllowingStateLoss();
			}
		});

	}
	/**
	 * Every call creates a new fragment, so returning to a step never reuses an earlier instance
	 * or its state.
	 */
	private Fragment getFragmentForStep(STEPLINK step) {
		// 直接 new 新 Fragment
		return buildFragment(step);
	}

	/**
	 * newLinkUiEnabled chooses between the newer and the older fragment family for most shared
	 * steps. Values without a case return null.
	 */
	private Fragment buildFragment(STEPLINK step) {
		switch (step) {
			case LINK_DEVICES_SETTING:
			case LINK_DEVICES_ADD_STEP3:
			case LINK_ALEXA_1:
			case LINK_ALEXA_2:
			case LINK_ALEXA_3:
			case LINK_ALEXA_4:
				return AppConfig.newLinkUiEnabled ? new WifiSettingFragment() : new DeviceSettingFragment();
			case LINK_NEW_DEVICES_SETTING:
				return new LinkWifiSettingFragment();
			case LINK_ZIP_CODE:
				return new ZipCodeFragment();
			case LINK_STEP_WPS:
				return AppConfig.newLinkUiEnabled ? new NewWpsFragment() : new WpsFragment();
			case LINK_SET_CONNECT_NETWORK:
				return AppConfig.newLinkUiEnabled ? new NewConnectNetworkFragment() : new ConnectNetworkFragment();
			case LINK_NEW_SET_CONNECT_NETWORK:
				return new LinkConnectFragment();
			case LINK_NEW_STEP_PWD:
				return new PasswordFragment();
			case LINK_NEW_STEP_WPS:
				return new WpsConnectFragment();
			case LINK_NEW_STEP_DEVICE_CONFIG:
				return new LinkConfigFragment();
			case LINK_NEW_SUCCESS:
				return new SuccessFragment();
			case LINK_NEW_FAILED:
				return new LinkFailedFragment();
			case LINK_NEW_RETRY:
				return new SimpleLinkFragment();
			case LINK_NEW_DEVICES_SEARCH:
				return new LinkDeviceSearchFragment();
			case LINK_DEVICES_SEARCH:
				return AppConfig.newLinkUiEnabled ? new SearchFragment() : new LinkSearchFragment();
			case LINK_INPUT_PWD:
				return AppConfig.newLinkUiEnabled ? new LinkPasswordFragment() : new InputPasswordFragment();
			case LINK_DIRECTEZ3_CHOOSE_APLIST:
				return new Ez3ApListFragment();
			case LINK_DIRECTEZ3_INPUT_WIFI_PASSWORD:
				return new Ez3WifiPasswordFragment();
			case LINK_DIRECTEZ3_ANOTHER_NETWORK:
				return new Ez3AnotherNetworkFragment();
			case LINK_DIRECTEZ3_CONNECT_FAILED:
				return new Ez3ConnectFailedFragment();
			case LINK_DIRECTEZ3_CONNECTING:
				return new Ez3ConnectingFragment();
			case LINK_DIRECTEZ3_SUCCESS:
				return new Ez3SuccessFragment();

			case LINK_POWER_NOTICE:
				return new PowerNoticeFragment();
			case LINK_SPEAKER_COMPATIBLE:
				return new CompatibleSpeakerFragment();
			case LINK_USER_CANCEL:
				return new UserCancelFragment();
			case LINK_DEVICES_ADD_STEP1:
			case LINK_DEVICES_ADD_STEP2:
			case LINK_DEVICES_SELECT_MODE:
			case LINK_DEVICES_ADDED:
			case LINK_DEVICES_HELP:
				return new GuidedLinkFragment();
			case LINK_RETRY:
				return AppConfig.newLinkUiEnabled ? new NewLinkFailedFragment() : new EasyLinkRetryFragment();
			case LINK_FAILED:
				return AppConfig.newLinkUiEnabled ? new NewLinkFailedFragment() : new EasyLinkFailedFragment();
			case LINK_SUCCESS:
				return AppConfig.newLinkUiEnabled ? new LinkSuccessFragment() : new EasyLinkSuccessFragment();
			case LINK_DIRECT_SUCCESS:
				return new DirectSuccessFragment();
			case LINK_DEVICE_DROP_MODE:
				return new DeviceDropModeFragment();

			case LINK_HELP:
				return new LinkHelpFragment();

			case LINK_DEVICE_MODE:
				return new DeviceModeFragment();

			case LINK_STEP_DEVICE_CONFIG:
				// With the newer UI off, the configuration step uses DeviceConfigFragment.
				return AppConfig.newLinkUiEnabled ? new NewDeviceConfigFragment() : createDefaultFragment();
			case LINK_DIRECT_FAILED:
				return new DirectFailedFragment();

			case LINK_NOWIFI:
				return new NoWifiFragment();

			case LINK_NETWORK_CONFIG:
				NetworkConfigFragment f = new NetworkConfigFragment();
				// Marks this page as waiting for an access-point connection before it starts its
				// work.
				f.setApConnectPending(true);
				return f;

			case LINK_2P4G:
				return new Wifi24GNoticeFragment();

			case LINK_ALEXA_LANGUAGE:
				// So the isAlexaLanguage launch in onCreate places no fragment.
				return null;
			case LINK_DIRECT_DEVICE_LIST:
				return new DirectDeviceListFragment();
			case LINK_DIRECT_SELECT_DEVICE:
				return AppConfig.ez3DirectEnabled ? new Ez3SelectDeviceFragment() : new DirectSelectDeviceFragment();
			case LINK_DIRECT_CHOOSE_NETWORK:
				return new DirectChooseNetworkFragment();
			case LINK_DIRECT_ALMOST_DONE:
				// Example: with almostDoneNeedsOreo set, API 26 or higher gets
				// DirectAlmostDoneFragment and API 25 gets AlmostDoneFragment.
				return isAlmostDoneSupported() ? new DirectAlmostDoneFragment() : new AlmostDoneFragment();
			case LINK_DIRECT_CONNECT_FAILED:
				return new DirectConnectFailedFragment();
			case LINK_DIRECT_RESEARCH:
				return new DirectResearchFragment();
			case LINK_DIRECT_CONNECT_SUCCESS:
				return new DirectConnectSuccessFragment();
			case LINK_STEP_NULL:
			case LINK_NEW_STEP_NULL:
				throw new IllegalArgumentException("not implements null");
			case LINK_BAIDU_LOGIN_READY:
				// NavigationManager decides the fragment; if it returns null, replaceFragment
				// keeps the current page.
				return NavigationManager.getInstance().getLoginReadyFragment();
			case LINK_BAIDU_LOGIN_SUCCESS:
				return NavigationManager.getInstance().getLoginSuccessFragment();
			case LINK_BAIDU_DIRECT_SELECT_MODE:
				return NavigationManager.getInstance().getDirectSelectModeFragment();
			case LINK_BAIDU_DIRECT_READY:
				return NavigationManager.getInstance().getDirectReadyFragment();
			case LINK_BAIDU_DIRECT_DEVICE_LIST:
				return NavigationManager.getInstance().getDirectDeviceListFragment();
			case LINK_BAIDU_DIRECT_CHOOSE_NETWORK:
				return NavigationManager.getInstance().getDirectChooseNetworkFragment();
			case LINK_BAIDU_DIRECT_CONFIGURATION:
				return NavigationManager.getInstance().getDirectConfigurationFragment();
			case LINK_BAIDU_DIRECT_SUCCESS:
				return NavigationManager.getInstance().getDirectSuccessFragment();
			case LINK_BAIDU_DIRECT_FAILED:
				return NavigationManager.getInstance().getDirectFailedFragment();

            case LINK_BLE_24G:
                return new BleLink24gFragment();
            case LINK_BLE_WPS:
                return AppConfig.bleLink2Enabled?new BleSetupModeFragment():new BleWpsFragment();
            case LINK_BLE_LIST:
                return new BleDeviceListFragment();
            case LINK_BLE_PWD:
                return new BleWifiPasswordFragment();

            case LINK_BLE_CONFIG:
                return new ConnConfigFragment();
            case LINK_BLE_SUCCESS:
                return new BleConnectSuccessFragment();
            case LINK_BLE_FAILED:
                return new ConnFailedFragment();

			default:
				return null;
		}
	}

	// Helper methods
	private boolean isAlmostDoneSupported() {
		// With the flag off, this is always true, whatever the API level.
		return AppConfig.almostDoneNeedsOreo ?
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O :
				true;
	}

	private DeviceConfigFragment createDefaultFragment() {
		return new WeakReference<>(new DeviceConfigFragment()).get();
	}

	public void openMusicContent() {
		// CLEAR_TOP brings an existing MusicContentPagersActivity forward and finishes the
		// activities stacked above it in the task.
		Intent intent = new Intent(this, MusicContentPagersActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// No enter animation; the outgoing screen uses push_right_out.
		this.overridePendingTransition(0, R.anim.push_right_out);
	}
	/**
	 * Starts at 0, so the first back press always shows the toast rather than exiting.
	 */
	long lastBackPressTime = 0;

	/* ------------------------- WiFi 广播处理 ------------------------- */
	private boolean receiverRegistered = false;

	/**
	 * Listens for two app-defined action strings rather than system Wi-Fi actions, and matches
	 * them by exact string equality.
	 */
	BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
				// wifi 连接广播
			if (action.equals("wifi  connected")) {
				AppLogger.log("EZLINK", "link add activity wifi Connected");
				onWifiConnected();
			} else if (action.equals("wifi disconnected")) {
				// wifi 断开广播
				AppLogger.log("EZLINK", "link add activity wifi Connected");
				onWifiDisconnected();
			}
		}
	};

	private void registerWifiReceiver() {
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("wifi  connected");
			filter.addAction("wifi disconnected");
			// Registered once per instance; receiverRegistered stops onCreate work from adding it
			// twice.
			registerReceiver(wifiReceiver, filter);
			receiverRegistered = true;
		}
	}

	private void unregisterWifiReceiver() {
		if (receiverRegistered) {
			unregisterReceiver(wifiReceiver);
		}
	}

	/**
	 * GuidedStepFragment is tested first, so a fragment that is both kinds gets only onStepEnter.
	 * Fragments of neither kind, or an empty frame, ignore the event.
	 */
	public void onWifiConnected() {
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
		if (current == null) return;

		if (current instanceof GuidedStepFragment) {
			((GuidedStepFragment) current).onStepEnter();
		} else if (current instanceof BaseLinkFragment) {
			((BaseLinkFragment) current).onPageShown();
		}
	}

	/**
	 * Mirrors onWifiConnected with the exit and hidden callbacks, using the same type order.
	 */
	public void onWifiDisconnected() {
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
		if (current == null) return;

		if (current instanceof GuidedStepFragment) {
			((GuidedStepFragment) current).onStepExit();
		} else if (current instanceof BaseLinkFragment) {
			((BaseLinkFragment) current).onPageHidden();
		}
	}

	@Override
	public void onInfo(String arg0, String arg1, String arg2) {
		// Each BLE info callback becomes one statistics record: the first argument is the module,
		// the second the level and the third the payload. This is only wired when
		// bleStatisticsEnabled is set.
		BLEConnectModel model = new BLEConnectModel();
		model.setModule(arg0);
		model.setLevel(arg1);
		model.setPayload(arg2);
		StatisticManager.getInstance().AddModule(model);
	}

	/**
	 * A plain holder that starts empty; nothing in this class changes it except setCurrentTag.
	 */
	private String currentTag = "";

	public String getCurrentTag() {
		return currentTag;
	}

	public void setCurrentTag(String tag) {
		this.currentTag = tag;
	}

	public void setSelectedDevice(DeviceItem device) {
		// Both copies must be written, because the onCreate branches read lastDevice while
		// getSelectedDevice reads the instance field.
		this.selectedDevice = device;
		WAApplication.instance.lastDevice = device;
	}

	/**
	 * Returns only the instance field, which is null in a new instance until setSelectedDevice
	 * runs, even if lastDevice is set.
	 */
	public DeviceItem getSelectedDevice() {
		return selectedDevice;
	}

	public BleManager getLinkManager() {
		if(linkManager==null){
			// Built once per activity instance from the application context. The log printer is
			// always attached, but the info listener is attached only when bleStatisticsEnabled is
			// set.
			linkManager=new BleManager(getApplicationContext());
			linkManager.setLogPrinter(this);
            if (AppConfig.bleStatisticsEnabled){
				linkManager.setInfoListener(this);
			}
		}
		return linkManager;
	}

	@Override
	public void print(String tag, String msg) {
		// BLE log lines keep their own tag in AppLogger.
		AppLogger.log(tag, msg);
	}

	// 沉浸式状态栏未启用
	public static boolean shouldUseTranslucentStatus() {
		// Because this returns false, setupStatusBar only sets the soft-input mode and
		// translateHeaderMenu returns immediately.
		return false;
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets the bit with OR or clears it with AND of its complement, leaving every other window
		// flag as it was.
		final int bit = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bit;
		} else {
			winParams.flags &= ~bit;
		}
		win.setAttributes(winParams);
	}

	private void setupStatusBar() {
		if (shouldUseTranslucentStatus() == false) {
			// ADJUST_NOTHING keeps the window from resizing or panning when the soft keyboard
			// opens.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			NavigationBarHelper navigationBarHelper = new NavigationBarHelper(this);
			navigationBarHelper.setStatusBarTintEnabled(true);
			navigationBarHelper.setNavigationBarTintEnabled(true);
			navigationBarHelper.setStatusBarTintColor(0);
			navigationBarHelper.setNavigationBarTintColor(0);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public static void translateHeaderMenu(View root) {
		if (shouldUseTranslucentStatus() == false) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Assumes root belongs to an Activity and is a ViewGroup with at least two children;
			// both children are shifted down by the status-bar inset.
			Activity act = (Activity) root.getContext();
			NavigationBarHelper navigationBarHelper = new NavigationBarHelper(act);
			int px = navigationBarHelper.getConfig().getPixelInsetTop(false);
			ViewGroup vg = (ViewGroup) root;
			ViewHelper.setTranslationY(vg.getChildAt(0), px);
			ViewHelper.setTranslationY(vg.getChildAt(1), px);
		}
	}

	private boolean ignoreBack = false;

	public void setIgnoreBack(boolean ignore) {
		this.ignoreBack = ignore;
	}

	public boolean isIgnoreBack() {
		return ignoreBack;
	}

	/**
	 * Static and set to -1 in both onCreate and onDestroy, so no step index carries over between
	 * instances.
	 */
	public static int currentStepIndex = -1;


	/**
	 * Shows nothing when there is no last device. The page is not stacked, and frameId hands the
	 * fragment this activity's container id.
	 */
	private void showAmazonFragment(boolean isAboutStatus){
		DeviceItem device = WAApplication.instance.lastDevice;
		if (device==null){
			return;
		}
		else {
			AlexaStatusFragment fragment = new AlexaStatusFragment();
			DataInfo info = new DataInfo();
			info.deviceItem = device;
			info.frameId = R.id.vlink_add_frame;
			fragment.setDeviceInfo(info);
			fragment.setLoggedIn(isAboutStatus);
			fragment.setFromEasylink(true);
			replaceFragment(fragment,false);
		}
	}

	/**
	 * Same contract as showAmazonFragment, but it opens the setup page with the profile taken from
	 * the launch intent.
	 */
	private void showAlexaFragment(AlexaProfileInfo profileInfo){
		DeviceItem device = WAApplication.instance.lastDevice;
		if (device==null){
			return;
		}
		else {
			AlexaSetupFragment fragment = new AlexaSetupFragment();
			DataInfo info = new DataInfo();
			info.deviceItem = device;
			info.frameId = R.id.vlink_add_frame;
			fragment.setDeviceInfo(info);
			fragment.setProfileInfo(profileInfo);
			fragment.setFromEasylink(true);
			replaceFragment(fragment,false);
		}
	}

	/**
	 * Returns in both cases without placing a fragment.
	 */
	private void handleSpotifyLogin(){
		DeviceItem device = WAApplication.instance.lastDevice;
		if (device==null){
			return;
		}
	}
}
