/*
 * Shows and edits the settings of the device held in WAApplication.instance.lastDevice. On
 * creation the titles are loaded and the device properties are queried in the background. The
 * result becomes a list of rows: section headers with id -1, and setting rows whose numeric id
 * picks both the title and the click action. Taps, switches and checkboxes reported by the list
 * adapter are routed by row id to dialogs that send commands to the device: password, hotspot and
 * SSID hiding, language, SSID, factory reset, firmware upgrade and silent-upgrade schedule. Most
 * write paths close the page through finishAndExit, after a fixed delay, a polling timer or a
 * command callback. A local "UPDATE_DEVICE_PROPERTIES" broadcast runs the query again, and row
 * clicks are ignored until one query has succeeded.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.skin.SkinStrings;
import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.firmwarecheck.FirmwareCheckAction;
import com.galsaza.action.firmwarecheck.FirmwareCheckCallback;
import com.galsaza.action.firmware.DeviceNameNormalizer;
import com.galsaza.action.switches.DeviceSwitchCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.PlaceholderState;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ArtistFragment;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.capability.CapabilityBits;
import com.galsaza.model.capability.CapabilityChecker;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateHelper;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateState;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.StringValidator;
import com.galsaza.utils.VolumeControl;
import com.galsaza.utils.WifiConfigHelper;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.silentupgrade.SilentUpgradeDispatcher;
import com.galsaza.utils.silentupgrade.SilentUpgradeManager;
import com.galsaza.utils.silentupgrade.SilentUpgradeSender;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.dlg.ActionSheetDialog;
import com.galsaza.view.dlg.AliasEditorDialog;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.dlg.InputDialog;
import com.galsaza.view.dlg.LanguageSettingDialog;
import com.galsaza.view.dlg.LoadingDialog;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.dlg.PasswordSettingDialog;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTSpeakerApi;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTSpeakerHttpApi;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 设备详情页：各种信息的显示与配置
 */
public class AboutDeviceActivity extends Activity {

    /**
     * Both this field and context are set to this in onCreate, so anonymous callbacks can refer to
     * the activity through them.
     */
    public Activity activity;
    public Context context;

    public static class Placeholder { }

    Button backButton = null;
    TextView titleView = null;
    ListView listView = null;
    /**
     * List adapter that holds the rows built by buildItems and reports switch, checkbox and click
     * events back to this activity. It is created in initViews, and onDestroy releases it and sets
     * it to null.
     */
    PlaceholderState adapter = null;

    LoadingDialog loadingDialog;
    /**
     * Runs the fixed 3000 ms delayed page closes after language and empty-password commands.
     * onDestroy removes its pending callbacks so those closes never run on a destroyed page.
     */
    Handler handler = new Handler();

    private int state = 0;
	private boolean unusedFlag = false;
    /**
     * Holds the last property object returned by a successful query. The same object is also
     * stored on lastDevice.devStatus.
     */
    private DeviceProperty deviceProperty;
    RelativeLayout contentLayout;
	View headerView;
	ImageView logoView;
    Button moreButton;
    /**
     * Rebuilt from scratch on every buildItems call. Click positions from the list index into the
     * adapter's copy, so row order here is click order.
     */
    private List<ArtistFragment> items;
    /**
     * True when the queried property carries a non-empty silent-upgrade time range. This drives
     * the checkbox value of row 19 and whether row 20 is added.
     */
    private boolean silenceUpgradeEnabled;
    /**
     * Gate for row clicks. It becomes true once a property query succeeds and false again on a
     * query error, so a failed refresh disables taps until the next success.
     */
    private boolean devicePropertiesLoaded = false;

    /**
     * Maps a row id to its displayed title and is filled once by fillTitles. Keys are Byte, so
     * every lookup casts its id to byte; an int key would box to Integer and never match.
     */
    HashMap<Byte, String> itemTitles = new HashMap<Byte, String>();
    private Resources resources = null;

    /**
     * Local start and end of the silent-upgrade window, parsed in buildItems. setSilenceUpgrade
     * saves them when the feature is turned off, so they must reflect the last built list.
     */
    private String silenceStartTime = "";
    private String silenceEndTime = "";
    private String zipCode = "";

    /**
     * Password-change timeout of 30000 ms with 1000 ms ticks; only onFinish does anything.
     * setTimeoutEnabled(true) restarts it when a password is submitted. If the device has not
     * answered within 30 s, the loading dialog is hidden, the password dialog is dismissed and the
     * page closes.
     */
    private CountDownTimer timeoutTimer = new CountDownTimer(30000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            AppLogger.instance.log("MUZO-UI", "---AboutDeviceActivity doSetDevicePassword timeout");
            WAApplication.instance.toggleLoadingDialog(AboutDeviceActivity.this, false, null);
            // The timer is started only from inside the password dialog's confirm handler, so
            // passwordDialog has already been assigned by the time this runs.
            passwordDialog.dismiss();
            finishAndExit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        setContentView (R.layout.act_about_device);
        // The order matters. initViews creates the adapter and buttons that setListeners attaches
        // to, and it starts the first property query. initData then creates wifiStore, which the
        // password dialogs use.
        initViews();
        setListeners();
        initData();

        // Pushed here so that finishAndExit can pop this same instance from ActivityStack.
        ActivityStack.getInstance().push(this);

        // Registered for the activity's whole life and unregistered in onDestroy. Each matching
        // broadcast triggers a new property query.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(updateReceiver, new IntentFilter("UPDATE_DEVICE_PROPERTIES"));
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Resolves the localized labels and stores them by row id. Ids 5, 1, 4 and 12 get fixed
	 * labels, and ids 19 and 20 are added only when silent upgrade is supported. buildItems
	 * depends on this map being filled before the first query result arrives.
	 */
	private void fillTitles(Map<Byte, String> titleMap) {
		String valueAutomaticUpgrade = SkinStrings.getString("devicelist_Automatic_Upgrade");
		String valueUpgradeTimeSelection = SkinStrings.getString("devicelist_Upgrade_Time_Selection");
		String valueDeviceName = SkinStrings.getString("devicelist_Speaker_Name");
		String valueFirmwareVersion = SkinStrings.getString("devicelist_Firmware_Version");
		String valueHardwareVersion = SkinStrings.getString("devicelist_Hardware_Version");
		String valueEthernetIP = SkinStrings.getString("devicelist_Ethernet_IP");
		String valueLanguage = SkinStrings.getString("devicelist_Audio_Prompts_Language");
		String valuePassword = SkinStrings.getString("devicelist_Wi_Fi_password");
		String valueAddPasswordProtection = SkinStrings.getString("devicelist_Add_Password_Protection");
		String valueRestoreFactory = SkinStrings.getString("devicelist_Restore_Factory_Settings");
		String valueWifiStatus = SkinStrings.getString("devicelist_Wi_Fi_Status");
		String valuePersonalHotspot = SkinStrings.getString("devicelist_Personal_Hotspot");
		String valueHiddenSSID = SkinStrings.getString("devicelist_Need_Hide_SSID");
		SkinStrings.getString("devicelist_ZipCode");
		String vbBuildDate = SkinStrings.getString("devicelist_Build_Date");
		String valueSignalStrength = SkinStrings.getString("devicelist_Wi_Fi_Strength");
		String vbNetworkedAutomaticPlayback = SkinStrings.getString("devicelist_Networked_automatic_playback");
		String valueVersionInformation =  SkinStrings.getString("setting_Ver");

		titleMap.put((byte)0, valueDeviceName);
		titleMap.put((byte)13, valueSignalStrength);
		titleMap.put((byte)3, valueFirmwareVersion);
		titleMap.put((byte)2, valueHardwareVersion);
		titleMap.put((byte)6, valueEthernetIP);
		titleMap.put((byte)9, valueLanguage);
		titleMap.put((byte)5, "IP");
		titleMap.put((byte)10, valuePassword);
		titleMap.put((byte)21, valueAddPasswordProtection);
		titleMap.put((byte)11, valueRestoreFactory);
		titleMap.put((byte)8, valueWifiStatus);
		titleMap.put((byte)1, "SSID");
		titleMap.put((byte)15, valuePersonalHotspot);
		titleMap.put((byte)14, valueHiddenSSID);
		titleMap.put((byte)4, "UUID");
		titleMap.put((byte)7, vbBuildDate);
		titleMap.put((byte)12, "MAC");
        titleMap.put((byte)18, vbNetworkedAutomaticPlayback);
        titleMap.put((byte)22, valueVersionInformation);

        // Without this flag, rows 19 and 20 would have null titles. buildItems builds those rows
        // only under the same flag.
        if (AppConfig.silenceUpgradeSupported) {
			titleMap.put((byte) 19, valueAutomaticUpgrade);
			titleMap.put((byte) 20, valueUpgradeTimeSelection);
		}
	}

    /**
     * Does nothing when no device is selected. Otherwise it shows a loading dialog for up to 30000
     * ms and starts an asynchronous property query that hides the dialog again when it finishes.
     */
    private void refreshDeviceInfo() {
        DeviceItem device = WAApplication.instance.lastDevice;
        if (device == null) {
            return;
        }

        WAApplication.instance.showLoadingForDuration(AboutDeviceActivity.this, 30000, null);

        // A device whose pendSlave equals "slave" is queried through its router. The router is
        // looked up in DeviceRegistry by the uuid in Router, and the slave goes along as the
        // second argument. If the router is not registered, queryProperties returns at once and no
        // query is sent.
        if (!StringUtils2.isEmpty(device.pendSlave) && device.pendSlave.equals("slave")) {
            DeviceItem routerDevice = DeviceRegistry.getInstance()
                    .findDevice(device.Router);
            queryProperties(routerDevice, device);
            return;
        }

        queryProperties(device, null);
    }

    /**
     * Sends the property query and applies the result on the UI thread, because the adapter and
     * views are touched there. The property is stored both in the field and on
     * lastDevice.devStatus, so later handlers such as toggleHideSsid and showPasswordDialog read
     * the fresh values. When silenceTimeSupported is set, a second request fetches the upgrade
     * window before the rows are built. Whether that request succeeds or fails, the loading dialog
     * is hidden and the list is built, so the list still appears.
     */
    private void queryProperties(DeviceItem device, DeviceItem slave) {
        if (device == null) {
            return;
        }

        DeviceCommands.queryDeviceProperty(device, slave, new DeviceCommands.PropertyCallback() {
            @Override
            public void onResult(String uuid, final DeviceProperty property) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set before the rows are built, so the first successful result unlocks
                        // row clicks even if building the rows later fails.
                        devicePropertiesLoaded = true;
                        deviceProperty = property;
                        WAApplication.instance.lastDevice.devStatus = property;

                        if (AppConfig.silenceTimeSupported) {
                            DeviceCommands.getSilenceUpgradeTime(device, new EmptyResultCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    // Only an HttpResult carries the window. Any other success
                                    // object leaves silenceUpgradeTime as the query returned it
                                    // before the rows are built.
                                    if (obj != null && obj instanceof HttpResult) {
                                        HttpResult result = (HttpResult) obj;
                                        // The JSON reply is converted into the "start-end" text
                                        // form that buildItems splits on '-'.
                                        String time = SilentUpgradeSender.jsonToTimeRange(result.message);
                                        property.silenceUpgradeTime = time;

                                        WAApplication.instance.toggleLoadingDialog(AboutDeviceActivity.this, false, null);
                                        buildItems(property);
                                        return;
                                    }
                                    WAApplication.instance.toggleLoadingDialog(AboutDeviceActivity.this, false, null);
                                    buildItems(property);
                                }

                                @Override
                                public void onFailure(Exception exception) {
                                    WAApplication.instance.toggleLoadingDialog(AboutDeviceActivity.this, false, null);
                                    buildItems(property);
                                }
                            });
                        } else {
                            WAApplication.instance.toggleLoadingDialog(AboutDeviceActivity.this, false, null);
                            buildItems(property);
                        }
                    }
                });
            }

            // On error the flag is cleared and the loading dialog hidden, but the adapter keeps
            // whatever rows it showed before.
            @Override
            public void onError(Throwable error) {
                devicePropertiesLoaded = false;
                WAApplication.instance.toggleLoadingDialog(AboutDeviceActivity.this, false, null);
            }
        });
    }

	/**
	 * Builds the rows in display order: an optional upgrade section, then Wi-Fi status, hotspot,
	 * and other information. Each row's id selects its click action and its style is passed to the
	 * adapter to choose the row layout. Any exception is caught and printed before
	 * adapter.setItems runs, so the adapter then keeps its previous rows.
	 */
	private void buildItems(DeviceProperty deviceProperty) {
		if (deviceProperty == null){
			return;
		}
	    try {
            String labelWifiStatus = SkinStrings.getString("devicelist_Wi_Fi_Status");
            String labelHotspot = SkinStrings.getString("devicelist_Hotspot_Status");
            String labelOthers = SkinStrings.getString("devicelist_Other_Information");

            items = new ArrayList<ArtistFragment>();
            DeviceItem lastDevice = WAApplication.instance.lastDevice;

            // Slave devices never get the upgrade section. pendSlave is compared directly here and
            // is expected to be non-null.
            if (AppConfig.silenceUpgradeSupported && !lastDevice.pendSlave.equals("slave")) {
                if (!StringUtils2.isEmpty(deviceProperty.silenceUpgradeTime)) {
                    silenceUpgradeEnabled = true;
                } else {
                    silenceUpgradeEnabled = false;
                }

                String header = SkinStrings.getString("devicelist_Upgrade");
                ArtistFragment fragment = new ArtistFragment();
                fragment.id = -1;
                fragment.title = header;
                fragment.selectable = true;
                fragment.visible = true;
                items.add(fragment);

                fragment = new ArtistFragment();
                fragment.id = 19;
                fragment.style = 0;
                fragment.selectable = true;
                // The checkbox state is sent as text, "1" when a window exists and "0" otherwise.
                if (silenceUpgradeEnabled) {
                    fragment.value = "1";
                } else {
                    fragment.value = "0";
                }
                fragment.title = itemTitles.get((byte) 19);
                items.add(fragment);

                if (silenceUpgradeEnabled) {
                    // The window is split on '-'. For example "02:00-06:00" gives ["02:00",
                    // "06:00"], and each part goes through convertUtcToLocal. Without a '-', only
                    // the start is shown and silenceEndTime keeps its previous value.
                    String[] vals = deviceProperty.silenceUpgradeTime.split("-");

                    silenceStartTime = SilentUpgradeSender.convertUtcToLocal(vals[0]);
                    if (vals.length > 1) {
                        silenceEndTime = SilentUpgradeSender.convertUtcToLocal(vals[1]);

                        // A local end of "00:00" is shown as "24:00", so a window that ends at
                        // midnight reads as the end of the day rather than its start.
                        if (silenceEndTime.equals("00:00")) {
                            silenceEndTime = "24:00";
                        }
                    }

                    fragment = new ArtistFragment();
                    fragment.id = 20;
                    if (vals.length > 1) {
                        fragment.value = silenceStartTime + "-" + silenceEndTime;
                    } else {
                        fragment.value = silenceStartTime;
                    }
                    fragment.title = itemTitles.get((byte) 20);
                    fragment.visible = true;
                    fragment.selectable = true;
                    fragment.style = 1;
                    items.add(fragment);
                }
            }

            ArtistFragment header = new ArtistFragment();
            header.id = -1;
            header.title = labelWifiStatus;
            header.selectable = true;
            header.visible = true;
            items.add(header);

            // The row shows the decoded essid. For a slave it is replaced by the router's
            // ssidName, but only when the router is found in the registry.
            if (deviceProperty.essid != null) {
                ArtistFragment fragment = new ArtistFragment();
                fragment.id = 8;
                fragment.value = SsidUtils.decodeSsid(deviceProperty.essid);

                if (lastDevice != null && lastDevice.pendSlave.equals("slave")) {
                    String routerUuid = lastDevice.Router;
                    DeviceItem routerDevice = DeviceRegistry.getInstance().findDevice(routerUuid);
                    if (routerDevice != null) {
                        fragment.value = routerDevice.ssidName;
                    }
                }

                fragment.title = itemTitles.get((byte) 8);
                fragment.visible = true;
                fragment.selectable = true;
                items.add(fragment);
            }

            // The raw rssi is converted to a percentage by WifiUtils and shown with a "%" suffix.
            // The row is not selectable.
            if (deviceProperty.rssi != null && !StringUtils2.isEmpty(deviceProperty.rssi)) {
                ArtistFragment fragment = new ArtistFragment();
                fragment.id = 13;
                fragment.title = itemTitles.get((byte) 13);
                fragment.visible = true;
                fragment.selectable = false;
                fragment.value = WifiUtils.rssiToPercent(deviceProperty.rssi) + "%";
                items.add(fragment);
            }

            // The IP comes from the device list entry, not from the queried property.
            if (lastDevice.IP != null) {
                ArtistFragment fragment = new ArtistFragment();
                fragment.id = 5;
                fragment.value = lastDevice.IP;
                fragment.title = itemTitles.get((byte) 5);
                fragment.visible = true;
                fragment.selectable = true;
                items.add(fragment);
            }

            if (deviceProperty.mac != null && deviceProperty.mac.length() > 0) {
                ArtistFragment fragment = new ArtistFragment();
                fragment.id = 12;
                fragment.value = deviceProperty.mac;
                fragment.title = itemTitles.get((byte) 12);
                fragment.visible = true;
                fragment.selectable = true;
                items.add(fragment);
            }

            // The header object is built in every case but added only when network info is not
            // hidden. The same flag guards each hotspot row below.
            header = new ArtistFragment();
            header.id = -1;
            header.title = labelHotspot;
            header.selectable = true;
            header.visible = true;
            if (!AppConfig.hideNetworkInfo) {
                items.add(header);
            }

            // This slave test uses endsWith, so any pendSlave ending in "slave" gets a read-only
            // SSID row. Style 1 is used only when the SSID editor is enabled, which is also the
            // only case where tapping row 1 opens an editor.
            if (deviceProperty.ssid != null) {
                ArtistFragment fragment = new ArtistFragment();
                fragment.visible = true;
                if (lastDevice.pendSlave.endsWith("slave")) {
                    fragment.style = 0;
                    fragment.selectable = false;
                } else {
                    if (AppConfig.showSsidEditor) {
                        fragment.style = 1;
                    } else {
                        fragment.style = 0;
                    }

                    fragment.selectable = true;
                }

                fragment.id = 1;
                fragment.value = lastDevice.ssidName;
                fragment.title = itemTitles.get((byte) 1);
                if (!AppConfig.hideNetworkInfo) {
                    items.add(fragment);
                }
            }

            // At most one of row 15 (personal hotspot, from SSIDStrategy) and row 14 (hide SSID,
            // from hideSSID) is added, and SSIDStrategy takes precedence. For slaves the object is
            // built, but neither row is added.
            if (!TextUtils.isEmpty(deviceProperty.SSIDStrategy)) {
                ArtistFragment fragment = new ArtistFragment();
                fragment.visible = true;
                if (!AppConfig.hideNetworkInfo) {
                    if (lastDevice.pendSlave.endsWith("slave")) {
                        fragment.style = 0;
                        fragment.selectable = false;
                    } else {
                        fragment.value = deviceProperty.SSIDStrategy;
                        fragment.style = 0;
                        fragment.selectable = true;
                        fragment.id = 15;
                        fragment.title = itemTitles.get((byte) 15);
                        items.add(fragment);
                    }
                }
            } else if (deviceProperty.hideSSID != null) {
                ArtistFragment fragment = new ArtistFragment();
                fragment.visible = true;
                if (!AppConfig.hideNetworkInfo) {
                    if (lastDevice.pendSlave.endsWith("slave")) {
                        fragment.style = 0;
                        fragment.selectable = false;
                    } else {
                        if (WAApplication.instance.lastDevice != null) {
                            fragment.value = deviceProperty.hideSSID;
                        }

                        fragment.style = 0;
                        fragment.selectable = true;
                        fragment.id = 14;
                        fragment.title = itemTitles.get((byte) 14);
                        items.add(fragment);
                    }
                }
            }

            // For non-slaves with a securemode, a device that reports SSIDStrategy gets row 10,
            // which holds the psk, ssid and strategy read from lastDevice.devStatus (set to this
            // same property in queryProperties). Any other device gets row 21, the
            // password-protection switch, whose value is the raw securemode.
            if (!lastDevice.pendSlave.equals("slave") && deviceProperty.securemode != null) {
                if (!TextUtils.isEmpty(deviceProperty.SSIDStrategy)) {
                    String str = deviceProperty.securemode.trim();
                    ArtistFragment fragment = new ArtistFragment();
                    fragment.secureMode = str;
                    str.equals("0");

                    fragment.title = itemTitles.get((byte) 10);
                    fragment.value = WAApplication.instance.lastDevice.devStatus.psk;
                    fragment.style = 1;
                    fragment.id = 10;
                    fragment.ssid = WAApplication.instance.lastDevice.devStatus.ssid;
                    fragment.ssidStrategy =  WAApplication.instance.lastDevice.devStatus.SSIDStrategy;
                    fragment.visible = true;
                    fragment.selectable = true;
                    if (!AppConfig.hideNetworkInfo) {
                        items.add(fragment);
                    }
                } else {
                    if (!AppConfig.hideNetworkInfo) {
                        ArtistFragment fragment = new ArtistFragment();
                        fragment.title = itemTitles.get((byte) 21);
                        fragment.id = 21;
                        fragment.value = deviceProperty.securemode;
                        fragment.selectable = true;
                        items.add(fragment);
                    }
                }
            }

            header = new ArtistFragment();
            header.id = -1;
            header.title = labelOthers;
            header.selectable = true;
            header.visible = true;
            items.add(header);

            // The name row is always added. If the device list name is blank after trimming, the
            // property's ssid is shown instead; Name is expected to be non-null.
            ArtistFragment fragment = new ArtistFragment();
            fragment.id = 0;
            fragment.title = itemTitles.get((byte) 0);
            fragment.visible = true;
            fragment.selectable = true;
            if (lastDevice.Name.trim().length() == 0) {
                fragment.value = deviceProperty.ssid;
            } else {
                fragment.value = lastDevice.Name;
            }
            items.add(fragment);

            // The shown version is the normalized firmware plus "." and mcu_ver when mcu_ver is
            // non-empty. If normalize returns "X" and mcu_ver is "7", the row reads "X.7". Style 2
            // marks a pending update (flag 1) or a backup build.
            String firmwareVersion;
            if (deviceProperty.firmware != null) {
                firmwareVersion = DeviceNameNormalizer.normalize(deviceProperty.firmware);
                String mcuVersion = (deviceProperty.mcu_ver);

                fragment = new ArtistFragment();
                if (lastDevice.devInfoExt.getVerUpdateFlag() == 1 || lastDevice.devStatus.isBuildBackup()) {
                    fragment.style = 2;
                } else {
                    fragment.style = 0;
                }
                fragment.id = 3;
                fragment.value = firmwareVersion + (StringUtils2.isEmpty(mcuVersion) ? "" : "." + mcuVersion);
                fragment.title = itemTitles.get((byte) 3);
                fragment.visible = true;
                fragment.selectable = true;
                items.add(fragment);
            }

            if (deviceProperty.release != null) {
                fragment = new ArtistFragment();
                fragment.id = 7;
                fragment.value = deviceProperty.release;
                fragment.title = itemTitles.get((byte) 7);
                fragment.visible = true;
                fragment.selectable = true;
                items.add(fragment);
            }

            if (deviceProperty.uuid != null) {
                fragment = new ArtistFragment();
                fragment.id = 4;
                fragment.value = deviceProperty.uuid;
                fragment.title = itemTitles.get((byte) 4);
                fragment.visible = true;
                fragment.selectable = true;
                items.add(fragment);
            }


            // When the languages mask is zero or has a single bit, the name comes from
            // getLanguageName; otherwise the raw code is upper-cased, so "en_us" becomes "EN_US".
            // Style 1 is the default, and it drops to 0 only when language options are enabled and
            // the mask is valid. A hidden row is not added at all.
            if (!lastDevice.pendSlave.equals("slave") && deviceProperty.language != null) {
                fragment = new ArtistFragment();
                fragment.id = 9;
                if (isValidLanguage(lastDevice.devStatus.languages)) {
                    fragment.value = getLanguageName(lastDevice);
                } else {
                    fragment.value = deviceProperty.language.toUpperCase();
                }

                AppLogger.instance.log("DEVICE-OPRATION", "当前音箱语言：" + fragment.value);
                fragment.title = itemTitles.get((byte) 9);
                fragment.style = 1;
                if (AppConfig.languageOptionsEnabled && isValidLanguage(lastDevice.devStatus.languages)) {
                    fragment.style = 0;
                }
                if (AppConfig.hideLanguageField) {
                    fragment.visible = false;
                } else {
                    fragment.visible = true;
                }

                if (fragment.visible) {
                    fragment.selectable = true;
                    items.add(fragment);
                }
            }

            if (!lastDevice.pendSlave.equals("slave") && deviceProperty.zipcode != null) {
                fragment = new ArtistFragment();
                fragment.id = 17;
                fragment.value = zipCode;
                fragment.title = itemTitles.get((byte) 17);
                fragment.visible = true;
                fragment.selectable = true;

                fragment.style = 1;
            }


            // The factory-reset row is added only for non-slaves that report a securemode. Its
            // value is empty, because tapping it opens a confirmation.
            if (!lastDevice.pendSlave.equals("slave") && deviceProperty.securemode != null) {
                fragment = new ArtistFragment();
                fragment.id = 11;
                fragment.value = "";
                fragment.style = 1;
                fragment.title = itemTitles.get((byte) 11);
                fragment.visible = true;
                fragment.selectable = true;
                items.add(fragment);
            }

			// Replaces the adapter's rows. This is only reached when every step above ran without
			// throwing.
			adapter.setItems(items);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
    /**
     * Finds the views, creates the adapter and the reusable confirm dialog, and fills the title
     * map. It then starts the first query, which is why fillTitles must run before
     * refreshDeviceInfo.
     */
    public void initViews() {
    	resources = WAApplication.instance.getResources();

        // Created once here and reused by showRestoreDialog, which replaces its message and
        // listener on each use.
        confirmDialog = new ConfirmDialog(this);
    	contentLayout = (RelativeLayout)findViewById(R.id.vcontent);
    	headerView = findViewById(R.id.vheader);
    	backButton = (Button) findViewById(R.id.vback);
    	moreButton = (Button)findViewById(R.id.vmore);
    	titleView = (TextView)findViewById(R.id.vtitle);
    	listView = (ListView)findViewById(R.id.vlist);
    	logoView = (ImageView)findViewById(R.id.iv_logo);

    	moreButton.setVisibility(View.INVISIBLE);

        initExtraViews();

    	titleView.setText(SkinStrings.getString("devicelist_Speaker_Info"));
    	ImageView softLogo = logoView;
    	// The adapter is built with the application context and attached before any rows exist.
    	// Rows arrive later through setItems.
    	adapter = new PlaceholderState(getApplicationContext());
        listView.setAdapter(adapter);

		// This dialog cannot be cancelled by touch or by the back key. It is dismissed in
		// onDestroy.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(false);

		fillTitles(itemTitles);

        refreshDeviceInfo();
    }

    /**
     * Wires the back button and the adapter's callbacks. All of them assume that initViews has
     * already assigned the buttons and the adapter.
     */
    public void setListeners() {
    	backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.push_right_out);
            }
        });

        // Switch actions are routed by row id. Row 10 always opens the password dialog, whatever
        // the switch state. Row 21 opens the protection dialog when switched on and clears the
        // password when switched off.
        adapter.setSwitchActionListener(new PlaceholderState.SwitchActionListener() {
            @Override
            public void onSwitchAction(Switch sw, boolean isChecked, ArtistFragment fragment) {
                if (fragment.id == 10) {
                    showPasswordDialog(fragment.value, fragment.secureMode);
                } else if (fragment.id == 21) {
                    if (isChecked) {
                        showPasswordProtectionDialog(fragment);
                    } else {
                        closePasswordProtection();
                    }
                }
            }
        });

    	// Used by the hide-SSID and personal-hotspot rows (14 and 15). The new state is computed
    	// from the stored status, not from isChecked.
    	adapter.setSwitchListener(new PlaceholderState.SwitchListener() {
            @Override
            public void onSwitchChanged(Switch sw, boolean isChecked, ArtistFragment fragment) {
                toggleHideSsid(sw, isChecked, fragment);
            }
        });

        // The checkbox belongs to the automatic-upgrade row 19 and turns the silent upgrade on or
        // off.
        adapter.setCheckListener(new PlaceholderState.CheckListener() {
            @Override
            public void onCheckChanged(CheckBox checkBox, boolean isChecked, ArtistFragment fragment) {
                setSilenceUpgrade(isChecked);
            }
        });

        adapter.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeviceItem lastDevice = WAApplication.instance.lastDevice;
                if (lastDevice == null) {
                    return;
                }

                // The flag is sent as "1" or "0" with no callback, so the list is not refreshed
                // afterwards.
                DeviceSwitchCommands.setFlag(
                        lastDevice,
                        isChecked ? "1" : "0",
                        null
                );
            }
        });

    	// Ignored until a property query has succeeded. The position indexes the adapter's current
    	// rows, and ids without a case, including the -1 headers, do nothing.
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
			    if (!devicePropertiesLoaded) {
			        return;
                }

                ArtistFragment fragment = adapter.getItems().get(position);
                switch(fragment.id) {
                    case 0:	//device name
                        onDeviceNameClick();
                        break;
                    case 1:	//device ssid
                        showDeviceSsidDialog(fragment);
                        break;
                    case 3:	//firmware version
                        // The firmware row looks up the registry entry by uuid. A backup-build
                        // device gets the error dialog from checkFirmwareError and stops there;
                        // any other device goes to the upgrade dialog for lastDevice.
                        DeviceItem lastDevice = WAApplication.instance.lastDevice;
                        DeviceItem device = DeviceRegistry.getInstance()
                                .findDevice(lastDevice.uuid);
                        if (checkFirmwareError(device)) {
                            return;
                        }

                        showUpgradeDialog(lastDevice);
                        break;
                    case 9: //device language
                        showLanguageDialog(fragment.value.toString());
                        break;
                    case 11: //restore
                        showRestoreDialog();
                        break;
                    case 17:	//zip code
                        onZipCodeClick();
                        break;

                    case 20: //silence upgrade time
                        openSilenceUpgradeFragment();
                        break;
                }
			}

    	});
    }

    /**
     * Computes the value to send from the stored status. Row 14 flips hideSSID between "0" and
     * "1". Row 15 maps SSIDStrategy "0" to "2" and any other value to "0", so a strategy of "2"
     * gives "0". The command is sent only when the device already has a psk, but the toast is
     * shown either way.
     */
    private void toggleHideSsid(Switch sw, boolean isChecked, ArtistFragment fragment) {
        DeviceItem device = WAApplication.instance.lastDevice;

        String flag = device.devStatus.hideSSID;
        if (fragment.id == 14) {
            flag = (device.devStatus.hideSSID.equals("0")) ? "1" : "0";
        } else if (fragment.id == 15) {
            flag = (device.devStatus.SSIDStrategy.equals("0")) ? "2" : "0";
        }

        if (!StringUtils2.isEmpty(WAApplication.instance.lastDevice.devStatus.psk)) {
            setHotspot(flag, false);
        }

        String msg = flag.equals("0") ?
                SkinStrings.getString("devicelist_The_speaker_s_SSID_is_not_hidden") :
                SkinStrings.getString("devicelist_The_speaker_s_SSID_is_hidden");
        WAApplication.instance.showToast(AboutDeviceActivity.this, true, msg);

        if (fragment.id == 14) {

        } else if (fragment.id == 15) {
            // When the hotspot strategy drops to "0" and no psk is set, a password is asked for.
            // Its confirm handler sends the hotspot flag again after the password is stored.
            if (flag.equalsIgnoreCase("0")) {
                if (device.devStatus.psk.isEmpty()) {
                    showPasswordDialog(fragment.value, fragment.secureMode);
                }
            }
        }
    }

    /**
     * Sends the hotspot flag and then re-queries the properties, whether the command succeeds or
     * fails. finish closes the page only after a success.
     */
    void setHotspot(String flag, boolean finish) {
        AppLogger.instance.log("MUZO-UI", "设置热点：" + flag);
        DeviceCommands.setHotspotMode(WAApplication.instance.lastDevice, flag, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                refreshDeviceInfo();

                if (finish) {
                    finishAndExit();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                refreshDeviceInfo();
            }
        });
    }

	/**
	 * Returns true and shows an error dialog when the device reports a backup build; the caller
	 * then stops. On confirm, FirmwareCheckAction decides the route. An older device goes to the
	 * upgrade screen with the update state marked as updating; any other device goes to the
	 * access-point connection screen with CLEAR_TOP. A null device returns false.
	 */
	public boolean checkFirmwareError(final DeviceItem device) {
		if (device != null  && device.devStatus.isBuildBackup()){
			getResources();
			final ConfirmDialog myDialog = new ConfirmDialog(this);

			state = 0;
			myDialog.setMessage(SkinStrings.getString("devicelist_Firmware_occurs_error__please_upgrade"));
			myDialog.setDialogCancelable(true);
			myDialog.setDialogCanceledOnTouchOutside(true);
			myDialog.setListener(new ConfirmDialog.ConfirmListener() {

                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                    FirmwareCheckAction.check(AboutDeviceActivity.this, device, new FirmwareCheckCallback() {
                        @Override
                        public void onResult(boolean isOldDevice) {
                            if (device == null) {
                                return;
                            }

                            // Both branches make this device the selected device before starting
                            // the next screen, because those screens read lastDevice.
                            if (isOldDevice) {
                                WAApplication.instance.lastDevice = device;
                                FirmwareUpdateState.updating = true;
                                FirmwareUpdateHelper.setUpgradeDevice(device);
                                startActivity(new Intent(AboutDeviceActivity.this,
                                        DeviceUpgradeActivity.class));
                            } else {
                                WAApplication.instance.lastDevice = device;
                                Intent intent = new Intent(AboutDeviceActivity.this,
                                        DeviceConnectAPActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                    });
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
			myDialog.show();
			return true;
		}
		return false;
	}

	/**
	 * Creates the password store used by the password dialogs and applies the theme. It runs after
	 * initViews, so the views it colours already exist.
	 */
	public void initData() {
		wifiStore = new WifiPasswordStore(this);
        VolumeControl.setVolumeStreamMusic(this);

        refreshTheme();
    }

    /**
     * Each view is null-checked before colouring. The back icon is skinned and then tinted from
     * the title and icon colours.
     */
    private void applyTheme() {
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBackground);
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.titleColor);
        }
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeColors.contentBackground);
        }

        Drawable backDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        backDrawable = SkinStrings.getSkinDrawable(backDrawable);
        backDrawable = SkinStrings.applySkinTint(backDrawable, SkinStrings.getSkinColor(ThemeColors.titleColor, ThemeColors.iconColor));
        if (backDrawable != null && backButton != null) {
            backButton.setBackground(backDrawable);
        }
    }

    private void refreshTheme() {
        applyTheme();
    }

    /**
     * Passing true restarts the 30 s countdown from the beginning by cancelling before starting.
     * Passing false cancels the timer and sets it to null, after which every later call returns at
     * once. finishAndExit and onDestroy both pass false.
     */
    private void setTimeoutEnabled(boolean state) {
        if (timeoutTimer == null) {
            return;
        }

        if (state) {
            timeoutTimer.cancel();
            timeoutTimer.start();
        } else {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * The most recently shown password dialog. The timeout's onFinish dismisses it.
     */
    private PasswordSettingDialog passwordDialog;

	/**
	 * The SSID name is captured when the dialog opens, so the saved password stays keyed to the
	 * SSID at that moment. An empty password is saved locally, sent without waiting for an answer,
	 * and the page closes after a fixed 3000 ms.
	 */
	void showPasswordDialog(String mode, String secureMode){
        final String ssidName = WAApplication.instance.lastDevice.ssidName;
        passwordDialog = new PasswordSettingDialog(this);
		passwordDialog.setListener(new PasswordSettingDialog.PasswordListener(){
			@Override
			public void onPasswordEmpty(Dialog dialog) {
				WAApplication.instance.toggleLoadingDialog(AboutDeviceActivity.this, true, SkinStrings.getString("devicelist_Setting____"));
				wifiStore.savePassword(ssidName, "");
                DeviceCommands.setPassword(WAApplication.instance.lastDevice, "", null);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.toggleLoadingDialog(AboutDeviceActivity.this, false, null);
						finishAndExit();
					}
				}, 3000);
                dialog.dismiss();
			}

            @Override
            public void onConfirm(final Dialog dialog, String wpaPsk) {
                AppLogger.instance.log("MUZO-UI", "---AboutDeviceActivity doSetDevicePassword onSubmitWPAPSK");
                if (StringValidator.isPasswordValid(wpaPsk)) {
                    WAApplication.instance.toggleLoadingDialog(AboutDeviceActivity.this, true,
                            SkinStrings.getString("devicelist_Setting____"));
                    wifiStore.savePassword(ssidName, wpaPsk);
                    setTimeoutEnabled(true);

                    DeviceCommands.setPassword(
                            WAApplication.instance.lastDevice,
                            wpaPsk,
                            new EmptyResultCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    super.onSuccess(obj);
                                    AppLogger.instance.log("MUZO-UI",
                                            "---AboutDeviceActivity doSetDevicePassword onSuccess");
                                    WAApplication.instance.toggleLoadingDialog(
                                            AboutDeviceActivity.this,
                                            false,
                                            null
                                    );
                                    dialog.dismiss();
                                    adapter.notifyDataSetChanged();
                                    // The phone's saved network for the device SSID is removed
                                    // after the password changes.
                                    deleteWifiConfig();

                                    // The hotspot flag is sent again with the same mapping as
                                    // toggleHideSsid: SSIDStrategy "0" sends "2", and any other
                                    // value sends "0".
                                    String flag = WAApplication.instance.lastDevice.devStatus
                                            .SSIDStrategy.equals("0")
                                            ? "2"
                                            : "0";
                                    setHotspot(flag, false);
                                    finishAndExit();
                                }

                                @Override
                                public void onFailure(Exception exception) {
                                    AppLogger.instance.log("MUZO-UI",
                                            "---AboutDeviceActivity doSetDevicePassword onFailure:" + exception
                                                    .toString());
                                    WAApplication.instance.toggleLoadingDialog(AboutDeviceActivity.this, false, null);
                                    dialog.dismiss();
                                    finishAndExit();
                                }
                            }
                    );
                } else {
                    // An invalid password only shows a toast. The dialog stays open, and no
                    // command or timeout is started.
                    WAApplication.instance.showToast(
                            AboutDeviceActivity.this,
                            true,
                            SkinStrings.getString("devicelist_Password_length_needs_to_be_at_least_8")
                    );
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
                adapter.notifyDataSetChanged();
            }
        });
		passwordDialog.show();
        // stretch the dialog window to the full display size
        Display d = getWindowManager().getDefaultDisplay();
        // The window attributes are changed after show(), when the dialog's window is in use.
        WindowManager.LayoutParams p = passwordDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        p.height = d.getHeight();
        passwordDialog.getWindow().setAttributes(p);
	}

    /**
     * Creates the Wi-Fi helper on first use. It then removes the phone's saved network named after
     * the device SSID. Used after a password change and after a factory reset.
     */
    private void deleteWifiConfig() {
        if (wifiConfig == null) {
            wifiConfig = new WifiConfigHelper(WAApplication.instance);
        }

        AppLogger.instance.log("MUZO-UI", "AboutDev Activity delete wConfig");
        wifiConfig.removeNetwork(WAApplication.instance.lastDevice.ssidName);
    }

    /**
     * With update flag 1, asks for confirmation and shows the new version. The MCU part uses
     * mcu_ver_new, falling back to mcu_ver when that is empty or "0". For example, NewVer
     * normalizing to "X" with mcu_ver_new "0" and mcu_ver "5" shows "X.5". With any other flag
     * value, the device is only asked to check for an upgrade.
     */
    void showUpgradeDialog(final DeviceItem device){
        if (device.devInfoExt.getVerUpdateFlag() == 1) {
            final ConfirmDialog myDialog = new ConfirmDialog(this);
            myDialog.setButtonTexts(
                    SkinStrings.getString("devicelist_Not_now"),
                    SkinStrings.getString("devicelist_Upgrade")
            );
            String mcuVersion = device.devStatus.mcu_ver_new;
            if (TextUtils.isEmpty(mcuVersion) || mcuVersion.equals("0")) {
                mcuVersion = device.devStatus.mcu_ver;
            }
            myDialog.setMessage(SkinStrings.getString("devicelist_Find_new_version") + " "
                    + DeviceNameNormalizer.normalize(WAApplication.instance.lastDevice.devStatus.NewVer)
                    + (StringUtils2.isEmpty(mcuVersion) ? "" : "." + mcuVersion)
            );

            state = 0;
            myDialog.setListener(new ConfirmDialog.ConfirmListener() {

                @Override
                public void onConfirm(Dialog dialog) {
                    myDialog.dismiss();
                    // Both buttons mark the cancel click on the device status. Only confirm hands
                    // the device to the upgrade helper and leaves this page.
                    WAApplication.instance.lastDevice.devStatus.setCancelClick(true);
                    FirmwareUpdateHelper.setUpgradeDevice(device);
                    startActivity(new Intent(AboutDeviceActivity.this, DeviceUpgradeActivity.class));
                    finish();
                    overridePendingTransition(0, R.anim.push_right_out);
                }

                @Override
                public void onCancel(Dialog dialog) {
                    myDialog.dismiss();
                    WAApplication.instance.lastDevice.devStatus.setCancelClick(true);
                }
            });
            myDialog.show();
        } else {
            DeviceCommands.requestUpgradeCheck(WAApplication.instance.lastDevice);
        }
    }


    /**
     * When language options are enabled, the choice comes from an action sheet built from the
     * device's capability mask. Otherwise a language dialog is preset with the current value; on
     * confirm it sends the choice with no callback and closes the page after 3000 ms.
     */
    void showLanguageDialog(final String lan){
		if (AppConfig.languageOptionsEnabled) {
            showLanguageChoices(lan);
        } else {
			LanguageSettingDialog dialog = new LanguageSettingDialog(this);
			dialog.setLanguage(lan);
			dialog.setTitleText(SkinStrings.getString("devicelist_Choose_Language"));
			dialog.setListener(new LanguageSettingDialog.LanguageListener() {
                @Override
                public void onConfirm(Dialog dialog, String lan) {
                    DeviceCommands.setDeviceLanguage(
                            WAApplication.instance.lastDevice,
                            lan,
                            null
                    );
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.toggleLoadingDialog(AboutDeviceActivity.this, false, null);
                            finishAndExit();
                        }
                    }, 3000);
                    dialog.dismiss();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
			dialog.show();
        }
	}

    /**
     * The sheet is built first but returned unshown when the mask is zero or has exactly one bit,
     * so it appears only for masks with two or more bits. Each offered language sends its code
     * unless it is already the current one; with the current value "en_us", tapping English does
     * nothing.
     */
    private void showLanguageChoices(final String language) {
        DeviceItem device = WAApplication.instance.lastDevice;
        if (device == null) {
            return;
        }

        ActionSheetDialog dialog = new ActionSheetDialog(this).build().setCancelable(true)
                .setCanceledOnTouchOutside(true);
        dialog.setTitle(SkinStrings.getString("devicelist_Change_the_device_language"));
        dialog.setCancelText(SkinStrings.getString("devicelist_Cancel"));

        int languages = device.devStatus.languages;
        if (languages == 0) {
            return;
        }

        if (isValidLanguage(languages)) {
            return;
        }

        int color = ThemeColors.accentColor;
        CapabilityBits capabilities = new CapabilityBits(languages);
        if (CapabilityChecker.isLanguageBitSet(capabilities, 1)) {
            dialog.addItem(
                    SkinStrings.getString("content_Chinese"),
                    color,
                    new ActionSheetDialog.ActionSheetItemListener() {
                        @Override
                        public void onItemClick(int which) {
                            if (language != null && language.equals("zh_cn")) {
                                return;
                            }
                            setLanguage("zh_cn");
                        }
                    }
            );
        }

        if (CapabilityChecker.isLanguageBitSet(capabilities, 2)) {
            dialog.addItem(SkinStrings.getString("content_English"), color, new ActionSheetDialog.ActionSheetItemListener() {
                @Override
                public void onItemClick(int which) {
                    if (language != null && language.equals("en_us")) {
                        return;
                    }

                    setLanguage("en_us");
                }
            });
        }

        if (CapabilityChecker.isLanguageBitSet(capabilities, 3)) {
            dialog.addItem(SkinStrings.getString("content_German"), color, new ActionSheetDialog.ActionSheetItemListener() {
                @Override
                public void onItemClick(int which) {
                    if (language != null && language.equals("Ger_de")) {
                        return;
                    }

                    setLanguage("Ger_de");
                }
            });
        }

        if (CapabilityChecker.isLanguageBitSet(capabilities, 5)) {
            dialog.addItem(SkinStrings.getString("content_Spanish"), color, new ActionSheetDialog.ActionSheetItemListener() {
                @Override
                public void onItemClick(int which) {
                    if (language != null && language.equals("spanish")) {
                        return;
                    }

                    setLanguage("spanish");
                }
            });
        }

        if (CapabilityChecker.isLanguageBitSet(capabilities, 6)) {
            dialog.addItem(SkinStrings.getString("content_French"), color, new ActionSheetDialog.ActionSheetItemListener() {
                @Override
                public void onItemClick(int which) {
                    if (language != null && language.equals("french")) {
                        return;
                    }

                    setLanguage("french");
                }
            });
        }

        if (CapabilityChecker.isLanguageBitSet(capabilities, 7)) {
            dialog.addItem(SkinStrings.getString("content_Portuguese"), color, new ActionSheetDialog.ActionSheetItemListener() {
                @Override
                public void onItemClick(int which) {
                    if (language != null && language.equals("portuguese")) {
                        return;
                    }

                    setLanguage("portuguese");
                }
            });
        }

        if (CapabilityChecker.isLanguageBitSet(capabilities, 8)) {
            dialog.addItem(SkinStrings.getString("content_Italian"), color, new ActionSheetDialog.ActionSheetItemListener() {
                @Override
                public void onItemClick(int which) {
                    if (language != null && language.equals("italian")) {
                        return;
                    }

                    setLanguage("italian");
                }
            });
        }

        dialog.showSheet();
    }

    /**
     * Shows the loading dialog and sends the language with no callback. It then closes the page
     * after a fixed 3000 ms, whatever the command's outcome.
     */
    private void setLanguage(String language) {
	    if (WAApplication.instance.lastDevice == null)
	        return;

        WAApplication.instance.toggleLoadingDialog(
                AboutDeviceActivity.this,
                true,
                SkinStrings.getString("")
        );

        DeviceCommands.setDeviceLanguage(
                WAApplication.instance.lastDevice,
                language,
                null
        );

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
                WAApplication.instance.toggleLoadingDialog(AboutDeviceActivity.this, false, null);
                finishAndExit();
			}
		}, 3000);
	}

    /**
     * Assigned in initViews and dismissed and set to null in onDestroy. showRestoreDialog reuses
     * it.
     */
    ConfirmDialog confirmDialog;

    void showRestoreDialog() {
        confirmDialog.setMessage(SkinStrings.getString("devicelist_Restore_Factory_Settings"));
        confirmDialog.setButtonTexts(
                SkinStrings.getString("devicelist_Cancel"),
                SkinStrings.getString("devicelist_Confirm")
        );
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                restoreFactory();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Combines the capability and cap1 words into one bit set and tests bit 17. restoreFactory
     * uses the result to decide whether to stop the Bluetooth calls first.
     */
    private boolean hasBluetoothCapability() {
        int type1 = WAApplication.instance.lastDevice.devStatus.capability;
        int type2 = WAApplication.instance.lastDevice.devStatus.cap1;
        CapabilityBits bits = new CapabilityBits(type1, type2);

        if (CapabilityChecker.isBitSet(bits, 17)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The uuid is captured before the reset so that polling targets the same device. When bit 17
     * is set, the Bluetooth discovery result is cleared and the server stopped first, with no
     * callbacks. On success the saved network is removed and polling closes the page. On failure
     * only the loading dialog is hidden and the page stays open.
     */
    private void restoreFactory() {
        final String uuid = WAApplication.instance.lastDevice.uuid;
        DeviceItem device = WAApplication.instance.lastDevice;
        if (device == null) {
            return;
        }

        if (hasBluetoothCapability()) {
            final BTSpeakerApi api = new BTSpeakerHttpApi();

            BTStatus status = new BTStatus();
            status.mServer = 8;
            api.clearBtDiscoveryResult(device, null, null);
            api.stopBtServer(device, status, null);
        }

        WAApplication.instance.toggleLoadingDialog(
                AboutDeviceActivity.this,
                true,
                SkinStrings.getString("devicelist_Rebooting____")
        );

        DeviceCommands.restoreFactory(device, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                deleteWifiConfig();
                new RetryTimer(uuid).startPolling();
            }

            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                WAApplication.instance.toggleLoadingDialog(AboutDeviceActivity.this, false, null);
            }
        });
    }

    /**
     * Created in initData and set to null in onDestroy. The password dialogs store passwords in it
     * by SSID name.
     */
    WifiPasswordStore wifiStore;

    /**
     * Created on first use in deleteWifiConfig.
     */
    WifiConfigHelper wifiConfig = null;

    // refreshes the device a few times, then closes the page
    private final class RetryTimer extends Timer {
        /**
         * The first run comes at once and later runs follow every 3000 ms. addAndGet returns 1 and
         * 2 on the first two runs, which refresh the device; the third run returns 3 and closes
         * the page, about 6 s after start.
         */
        final int maxAttempts = 3;
		String deviceUuid;
        AtomicInteger attempts = new AtomicInteger(0);

        public RetryTimer(String uuid) {
			deviceUuid = uuid;
        }

        public void startPolling() {
            scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    if (attempts.addAndGet(1) >= maxAttempts) {
                        // Inside the anonymous task, cancel() resolves to TimerTask.cancel, which
                        // stops this task from running again.
                        cancel();
                        WAApplication.instance.toggleLoadingDialog(AboutDeviceActivity.this, false, null);
                        finishAndExit();
                    } else {
                        WAApplication.instance.mediaService.refreshDevice(deviceUuid);
                    }
                }
            }, 0, 3000);
        }
    }

    MessageDialog pendingDialog = null;

    /**
     * Does nothing unless the SSID editor is enabled. An empty name only shows a toast. Otherwise
     * the trimmed name is sent. Success starts the 3-run polling that closes the page, and failure
     * closes it at once, with finishAndExit hiding the loading dialog.
     */
    void showDeviceSsidDialog(ArtistFragment fragment) {
        if (!AppConfig.showSsidEditor) {
            return;
        }

        AliasEditorDialog dialog = new AliasEditorDialog(this);
        dialog.setTitleText(SkinStrings.getString("devicelist_Device_SSID"));
        dialog.setCancelText(SkinStrings.getString("devicelist_Cancel"));
        dialog.setConfirmText(SkinStrings.getString("devicelist_Confirm"));
        dialog.setHint("");
        dialog.setListener(new AliasEditorDialog.ConfirmListener() {

            @Override
            public void onConfirm(Dialog d, String name) {
                if (StringUtils2.isEmpty(name)) {
                    WAApplication.instance.showToast(
                            AboutDeviceActivity.this,
                            true,
                            SkinStrings.getString("adddevice_Content_is_empty")
                    );
                    return;
                }

                DeviceItem device = WAApplication.instance.lastDevice;
                final String uuid = device.uuid;
                WAApplication.instance.toggleLoadingDialog(AboutDeviceActivity.this, true, null);

                DeviceCommands.setSsid(device, name.trim(), new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        super.onSuccess(obj);
                        new RetryTimer(uuid).startPolling();
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        super.onFailure(exception);
                        finishAndExit();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Dismisses dialogs, releases the adapter and clears the handler's pending callbacks, so no
     * delayed close runs afterwards. It also stops the password timeout and unregisters the
     * broadcast receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.instance.log("MUZO-UI", "Device Info destroy");

		if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

		if (itemTitles != null) {
            itemTitles.clear();
            itemTitles = null;
        }

        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

        if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}

        if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		if (wifiStore != null) {
			wifiStore = null;
		}

        setTimeoutEnabled(false);

		LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
		if (mgr != null  &&  updateReceiver != null) {
			mgr.unregisterReceiver(updateReceiver);
		}
    }

    /**
     * The query runs only once the list view exists, that is, after initViews has run.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("UPDATE_DEVICE_PROPERTIES")) {
                if (listView != null) {
                    refreshDeviceInfo();
                }
            }
        }
    };

	// true when no language bit or exactly one bit is set
	private boolean isValidLanguage(int language) {
        if (language == 0) {
            return true;
        }

        for (int i = 0; i <  15; i++) {
            int bitValue = 1 << i;
            if (language == bitValue){
                return true;
            }
        }

        return false;
    }

    /**
     * Called from initViews after the more button is hidden and before the title and adapter are
     * set.
     */
    private void initExtraViews() {
    }

    private void onDeviceNameClick() {
    }

    private void onZipCodeClick() {
    }

    /**
     * Returns null for a null device and the raw language code when the mask is not valid. With a
     * valid mask, any of the listed language bits gives the upper-cased code, so "en_us" becomes
     * "EN_US". buildItems calls it only when the mask is valid.
     */
    private String getLanguageName(DeviceItem device) {
		if (device == null) {
			return null;
		}

    	String  currentLanguage = device.devStatus.language;
    	if (!isValidLanguage(device.devStatus.languages)){
    		return currentLanguage;
    	}
    	CapabilityBits capabilities = new CapabilityBits(device.devStatus.languages);
    	if (CapabilityChecker.isLanguageBitSet(capabilities, 1)) {
    		return currentLanguage.toUpperCase();
    	}

    	if (CapabilityChecker.isLanguageBitSet(capabilities, 2)) {
    		return currentLanguage.toUpperCase();
    	}

    	if (CapabilityChecker.isLanguageBitSet(capabilities, 3)) {
    		return currentLanguage.toUpperCase();
    	}

    	if (CapabilityChecker.isLanguageBitSet(capabilities, 5)) {
    		return currentLanguage.toUpperCase();
    	}

    	if (CapabilityChecker.isLanguageBitSet(capabilities, 6)) {
    		return currentLanguage.toUpperCase();
    	}

    	if (CapabilityChecker.isLanguageBitSet(capabilities, 7)) {
    		return currentLanguage.toUpperCase();
    	}

    	if (CapabilityChecker.isLanguageBitSet(capabilities, 8)) {
    		return currentLanguage.toUpperCase();
    	}
    	return currentLanguage;
    }

	private void showPasswordProtectionDialog(final ArtistFragment item) {
        // The row is switched on before the dialog shows, so the switch stays on while input is
        // pending. Cancel, or an invalid password, sets it back to "0" and refreshes the list.
        item.value = "1";
        InputDialog inputDialog = new InputDialog(this, R.style.CustomDialog);
        // show() runs before the text and buttons are configured, and the button and title fields
        // are changed afterwards.
        inputDialog.show();
        inputDialog.setCancelable(false);
        inputDialog.setCanceledOnTouchOutside(false);
        inputDialog.setTitleText(SkinStrings.getString("devicelist_Add_Password_Protection"));
        inputDialog.setCancelText(SkinStrings.getStyledString(
                SkinStrings.getString("devicelist_Cancel")
        ));
        inputDialog.setConfirmText(SkinStrings.getStyledString(
                SkinStrings.getString("devicelist_Confirm")
        ));
        inputDialog.setListener(new InputDialog.InputDialogListener() {

            @Override
            public void onCancel() {
                item.value = "0";
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onConfirm(String newDeviceName) {
                if (StringValidator.isPasswordValid(newDeviceName)) {
                    // A valid password is sent with no callback and the success toast is shown
                    // right away, without waiting for the device.
                    DeviceCommands.setPassword(WAApplication.instance.lastDevice, newDeviceName, null);
                    WAApplication.instance.showToast(AboutDeviceActivity.this, true,
                                                     SkinStrings.getString("devicelist_The_password_has_reset"));
                }else{
                    item.value = "0";
                    adapter.notifyDataSetChanged();
                }
            }
        });
        inputDialog.cancelButton.setVisibility(View.GONE);
        inputDialog.confirmButton.getPaint().setFakeBoldText(false);
        inputDialog.titleView.setTextColor(ThemeColors.accentColor);
        inputDialog.confirmButton.setTextColor(ThemeColors.accentColor);
    }

    /**
     * Turning protection off sends an empty password with no callback and shows the toast right
     * away.
     */
    private void closePasswordProtection() {
        DeviceCommands.setPassword(WAApplication.instance.lastDevice, "", null);
        WAApplication.instance.showToast(this, true, SkinStrings.getString("devicelist_The_password_has_closed"));
    }

    /**
     * Turning the feature off first saves the current window locally by device uuid, for example
     * "02:00-24:00", so that turning it on again can reuse it. It then cancels the schedule on the
     * device and re-queries on either outcome. Turning it on goes to startSilenceUpgrade.
     */
    private void setSilenceUpgrade(boolean isChecked) {
        if (!isChecked) {
            SilentUpgradeManager
                    .getInstance()
                    .saveLastUpgradeTime(
                            silenceStartTime + "-" + silenceEndTime,
                            WAApplication.instance.lastDevice.uuid
                    );

            SilentUpgradeDispatcher.cancelSilentUpgrade(
                    WAApplication.instance.lastDevice,
                    new EmptyResultCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            refreshDeviceInfo();
                            AppLogger.instance.log("MUZO-UI", "cancel silence upgrade successful");
                        }

                        @Override
                        public void onFailure(Exception exception) {
                            refreshDeviceInfo();
                            AppLogger.instance.log("MUZO-UI", "cancel silence upgrade failde");
                        }
                    }
            );
        } else {
            startSilenceUpgrade();
        }
    }

    /**
     * Reuses the window saved for this device. With none saved, or when sending it fails, the
     * schedule screen opens instead. A success re-queries the properties.
     */
    private void startSilenceUpgrade() {
        DeviceItem device = WAApplication.instance.lastDevice;

        String time = SilentUpgradeManager.getInstance()
                .getLastUpgradeTime(device.uuid);
        if (StringUtils2.isEmpty(time)) {
            openSilenceUpgradeFragment();
            return;
        }

        SilentUpgradeDispatcher.startSilentUpgradeForVersions(
                device,
                time,
                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        AppLogger.instance.log("MUZO-UI", "silence upgrade successful");
                        refreshDeviceInfo();
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        AppLogger.instance.log("MUZO-UI", "silence upgrade failed");
                        openSilenceUpgradeFragment();
                    }
                }
        );
    }

    /**
     * Opens the container screen with the silent-upgrade tag. This page stays below it and
     * refreshes only on a later query.
     */
    private void openSilenceUpgradeFragment() {
        startActivity(new Intent(AboutDeviceActivity.this,
                ContainerActivity.class)
                .putExtra("FRAGMENT_TAG", "silence_upgrade_fragment"));
    }

    /**
     * The timeout is stopped first so it cannot fire during closing. Then the loading dialog is
     * hidden, this instance is popped from ActivityStack to match the push in onCreate, and the
     * page finishes with a slide animation.
     */
    private void finishAndExit() {
        setTimeoutEnabled(false);
        WAApplication.instance.toggleLoadingDialog(this, false, null);
        ActivityStack.getInstance().pop(this);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
