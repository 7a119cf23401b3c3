/*
 * Builds a bottom popup of per-device setting rows and routes a tapped row to the matching screen
 * or device request. DeviceOptionsDialog fills its option list once, in the constructor, from a
 * skin string array plus IoT and Bluetooth rows chosen by AppConfig flags and the device status.
 * Callers can then change a row's status through the update methods before calling show. Status 1
 * is tappable, 2 is listed but ignores taps, and 3 is dropped when the popup copies the list at
 * show time. The nested OptionsPopupWindow owns the list view, its adapter and a sleep-timer
 * countdown that it re-reads from the last device each time it is shown, while the outer class
 * runs the Bluetooth status chain and receives the Alexa login callbacks.
 */
package com.galsaza.view.dlg.dlg_options;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.views.view.seekbar.rbalarm.AlarmRangeBar;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.options.OptionsAdapter;
import com.galsaza.amazon.alexa.AlexaCallback;
import com.galsaza.amazon.alexa.AlexaHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.capability.CapabilityBits;
import com.galsaza.model.capability.CapabilityChecker;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.alarm.AlarmSettingMainActivity;
import com.galsaza.view.alarm.AlarmSettingTimeActivity;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesdevcenter.BassTrebleActivity;
import com.galsaza.view.pagesdevcenter.ChangeColorActivity;
import com.galsaza.view.pagesdevcenter.DeviceContentActivity;
import com.galsaza.view.pagesdevcenter.ShutdownDeviceActivity;
import com.galsaza.view.pagesdevcenter.WiFiStrengthActivity;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import com.galsaza.view.pagesdevconfig.bt_transmitter.BTSpeakersSettingActivity;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTSpeakerApi;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTSpeakerCallback;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTSpeakerHttpApi;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTLogConfig;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSettingsActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the complete option list, hidden rows included, and hands it to one reusable
 * OptionsPopupWindow. As an AlexaCallback it also receives the result of the login check started
 * by the amazon_alexa_test row.
 */
public class DeviceOptionsDialog implements AlexaCallback {
    /**
     * Created once in the constructor and reused by every showPopup call, so listeners and adapter
     * state carry over between shows.
     */
    public OptionsPopupWindow optionsPopup;
    private Context context;
    /**
     * Raw entries of the skin array picked in loadSettingOptions, each in the form
     * icon:nameKey:status:type.
     */
    private String[] settingKeys;
    /**
     * The full list, including status 3 rows; the update methods change status on these objects in
     * place, and setOptions filters a fresh copy from it at each show.
     */
    private List<DlgPopupOptionsItemBase> options;
    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, so the
     * dialog must be created on a thread with a Looper; the delayed dismiss and the Alexa results
     * run there.
     */
    private Handler handler;
    private DeviceItem deviceItem;

    /**
     * Starts false and is set true only in openAliasSetting when AppConfig.aliasUseOption is on;
     * nothing shown here sets it back.
     */
    public boolean fromOption;

    /**
     * The fields are reset first, then context and deviceItem are assigned before
     * loadSettingOptions, because option loading reads deviceItem.devStatus. The popup is built
     * after the list, but it reads nothing from it until showPopup.
     */
    public DeviceOptionsDialog(Context ctx, DeviceItem di) {
        optionsPopup = null;
        context = null;
        options = new ArrayList<>();
        handler = new Handler();
        fromOption = false;

        context = ctx;
        deviceItem = di;
        loadSettingOptions();
        optionsPopup = new OptionsPopupWindow(context);
        init();
    }

    private void init() {

    }

    /**
     * Row order follows the skin array; the IoT rows and then the Bluetooth row are appended after
     * it, so they always sit at the end.
     */
    private void loadSettingOptions() {
        if (AppConfig.muzoMode) {
            settingKeys = SkinStrings.getStringArray("devicemanage_devicehome_setting_muzotest");
        } else {
            settingKeys = SkinStrings.getStringArray("devicemanage_devicehome_setting");
        }

        // With a null or empty array the method returns here, so neither the IoT rows nor the
        // Bluetooth row are added either.
        if (null == settingKeys || settingKeys.length == 0) {
            return;
        }

        // Entries that parse to null are skipped, so blank entries in the skin array leave no gap
        // in the list.
        for (String key : settingKeys) {
            DlgPopupOptionsItemBase item = createOptionFromString(key);
            if (null != item) {
                options.add(item);
            }
        }

        addIotOptions();

        // bt transmitter settings
        if (supportsBtTransmitter()) {
            String name = SkinStrings.getString("devicelist_Bluetooth_Setting");
            DlgPopupOptionsItemBase opt = createOption(name, 1, "devicemanage_devicehome_010", "bluetooth_speakers_setting");
            options.add(opt);
        }
    }

    /**
     * Adds IoT rows only when AppConfig.iotSupported is set and a device is present; each row's
     * label comes from a skin string lookup.
     */
    private void addIotOptions() {
        if (!AppConfig.iotSupported || deviceItem == null) {
            return;
        }

        String bindDevice = SkinStrings.getString("iot_Binding_device");
        String iotLightSetting = SkinStrings.getString("iot_Light_Settings");
        String newLightSetting = SkinStrings.getString("setting_Light_mode");

        DlgPopupOptionsItemBase iot_bind_device = createOption(SkinStrings.getString(bindDevice), 1, "devicemanage_devicehome_bindingdevice", "register_device");
        DlgPopupOptionsItemBase iot_light_setting = createOption(SkinStrings.getString(iotLightSetting), 1, "devicemanage_devicehome_lightingsetting", "device_light_mode");
        DlgPopupOptionsItemBase new_light_setting = createOption(SkinStrings.getString(newLightSetting), 1, "devicemanage_devicehome_012", "device_light_mode");

        // mqtt_support is compared as text, so only the exact string "1" adds the bind row.
        if (TextUtils.equals(deviceItem.devStatus.mqtt_support, "1")) {
            options.add(iot_bind_device);
        }
        // Both light rows share the type device_light_mode and so open the same screen when
        // tapped; AppConfig.newLightSettings picks only the label and icon.
        if (deviceItem.devStatus.lbc_support > 0) {
            if (AppConfig.newLightSettings) {
                options.add(iot_light_setting);
            } else {
                options.add(new_light_setting);
            }
        }
    }

    /**
     * Builds a row directly from its four fields, bypassing applyStatusRules, so the given status
     * is final until an update method changes it.
     */
    private DlgPopupOptionsItemBase createOption(String name, int status, String icon, String type) {
        DlgPopupOptionsItemBase opt = new DlgPopupOptionsItemBase();
        opt.name = name;
        opt.status = status;
        opt.icon = icon;
        opt.type = type;
        return opt;
    }

    /**
     * Fields are positional: index 0 is the icon, 1 a skin string key resolved to the label, 2 the
     * numeric status, 3 the type, and anything past index 3 is ignored. For example
     * "ic_a:key_b:1:rename" gives icon ic_a, the label looked up for key_b, status 1 and type
     * rename. The type must be present because applyStatusRules calls equals on it, and a
     * non-numeric third field makes parseInt throw NumberFormatException out of the constructor.
     */
    private DlgPopupOptionsItemBase createOptionFromString(String config) {
        if (StringUtils2.isEmpty(config)) return null;

        DlgPopupOptionsItemBase opt = null;
        String[] confArray = config.split(":");
        // split drops trailing empty strings, so an entry made only of colons, such as ":", yields
        // a zero-length array and is rejected here.
        if (null == confArray || confArray.length == 0) {
            return null;
        }

        opt = new DlgPopupOptionsItemBase();
        for (int i = 0, len = confArray.length; i < len; i++) {
            String name = confArray[i];
            if (0 == i) {
                opt.icon = name;
            } else if (1 == i) {
                opt.name = SkinStrings.getString(name);
            } else if (2 == i) {
                opt.status = Integer.parseInt(name);
            } else if (3 == i) {
                opt.type = name;
            }
        }

        return applyStatusRules(opt);
    }

    /**
     * Overrides the status parsed from the skin array by type. Forced hidden (3): setting_color,
     * alarm_clock, setting_time, light_control, send_us_feedback, amazon_alexa_settings and
     * eq_setting; forced shown (1): speaker_info, sleep_timer and wifi_strength; bass_treble is
     * forced to 2. Types not listed keep the parsed value. The update methods can later re-enable
     * alarm_clock, amazon_alexa_settings, sleep_timer and eq_setting.
     */
    private DlgPopupOptionsItemBase applyStatusRules(DlgPopupOptionsItemBase opt) {
        opt.type.equals("rename");
        if (opt.type.equals("setting_color")) {
            opt.status = 3;
        }
        if (opt.type.equals("speaker_info")) {
            opt.status = 1;
        }
        // Presets are shown (1) when AppConfig.presetsEnabled is set and hidden (3) otherwise.
        if (opt.type.equals("preset_content")) {
            if (AppConfig.presetsEnabled) {
                opt.status = 1;
            } else {
                opt.status = 3;
            }
        }
        if (opt.type.equals("alarm_clock")) {
            opt.status = 3;
        }
        if (opt.type.equals("setting_time")) {
            opt.status = 3;
        }
        if (opt.type.equals("light_control")) {
            opt.status = 3;
        }
        if (opt.type.equals("sleep_timer")) {
            opt.status = 1;
        }
        if (opt.type.equals("send_us_feedback")) {
            opt.status = 3;
        }
        if (opt.type.equals("bass_treble")) {
            opt.status = 2;
        }
        if (opt.type.equals("wifi_strength")) {
            opt.status = 1;
        }
        if (opt.type.equals("amazon_alexa_settings")) {
            opt.status = 3;
        }
        if (opt.type.equals("eq_setting")) {
            opt.status = 3;
        }
        // The two test rows follow their own AppConfig switches: 1 when the switch is on,
        // otherwise 3.
        if (opt.type.equals("device_reboot_test")) {
            if (AppConfig.rebootTestEnabled) {
                opt.status = 1;
            } else {
                opt.status = 3;
            }
        }

        if (opt.type.equals("device_onoffline_test")) {
            if (AppConfig.onOffTestEnabled) {
                opt.status = 1;
            } else {
                opt.status = 3;
            }
        }

        return opt;
    }

    /**
     * Linear scan by type over the full list, hidden rows included, so a row forced to status 3
     * still counts as present.
     */
    private boolean hasOption(String optType) {
        if (null == options || options.size() <= 0) {
            return false;
        }

        for (DlgPopupOptionsItemBase item : options) {
            if (item.type.equals(optType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends an eq_setting row only when none exists yet, so repeated calls never duplicate it;
     * updateOptionStatus then sets the final status. For example (true, false) on a list with no
     * EQ row appends one at status 1 and then lowers it to 2.
     */
    public void updateEqSetting(boolean beAvailable, boolean beOk) {
        if (beAvailable && !hasOption("eq_setting")) {
            DlgPopupOptionsItemBase opt = new DlgPopupOptionsItemBase();
            opt.name = SkinStrings.getString("EQ");
            opt.status = 1;
            opt.icon = "devicemanage_devicehome_011";
            opt.type = "eq_setting";
            options.add(opt);
        }

        updateOptionStatus("eq_setting", beAvailable, beOk);
    }

    /**
     * These update methods share updateOptionStatus; a change only affects the visible list at the
     * next showPopup, because that is when the status 3 filter runs.
     */
    public void updateAlexaSetting(boolean beAvailable, boolean beOk) {
        updateOptionStatus("amazon_alexa_settings", beAvailable, beOk);
    }

    public void updateAlarmClock(boolean beAvailable, boolean beOk) {
        updateOptionStatus("alarm_clock", beAvailable, beOk);
    }

    public void updateSleepTimer(boolean beAvailable, boolean beOk) {
        // When AppConfig.sleepTimerLocked is set, the sleep timer row is hidden (status 3)
        // whatever the caller passes.
        if (AppConfig.sleepTimerLocked) {
            beAvailable = false;
        }
        updateOptionStatus("sleep_timer", beAvailable, beOk);
    }

    public void show(View view) {
        showPopup(view);
    }

    /** The EQ row, which the speaker's capability bits allow. */
    public void setCapabilityOption(boolean beAvailable, boolean beOk) {
        // Same effect as calling updateEqSetting directly.
        updateEqSetting(beAvailable, beOk);
    }

    /**
     * Pushes the filtered list into the popup, shows it at the bottom centre of the parent's
     * window and then installs a fresh click listener, replacing the one from any earlier show.
     */
    protected void showPopup(View parentView) {
        optionsPopup.setOptions(options);
        optionsPopup.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        optionsPopup.setOptionClickListener(new OptionsPopupWindow.OptionSelectListener() {
            @Override
            public void onOptionClick(int index, List<DlgPopupOptionsItemBase> options) {
                // index points into the adapter's filtered list passed in by the popup, not into
                // this.options, since status 3 rows are missing from it.
                DlgPopupOptionsItemBase opt = options.get(index);
                // A status 2 row does nothing and the popup stays open.
                if (opt.status == 2) {
                    return;
                }

                switch (opt.type) {
                    case "rename":
                        openAliasSetting();
                        break;
                    case "setting_color":
                        openChangeColor();
                        break;
                    case "speaker_info":
                        openAboutDevice();
                        break;
                    case "preset_content":
                        openDeviceContent();
                        break;
                    case "alarm_clock":
                        openAlarmSettings();
                        break;
                    case "setting_time":
                        openAlarmTimeSettings();
                        break;
                    case "wifi_strength":
                        openWifiStrength();
                        break;
                    case "bass_treble":
                        // bass_treble opens its screen only while its status is 1; otherwise the
                        // tap just falls through to the delayed dismiss.
                        if (opt.status == 1) {
                            openBassTreble();
                        }
                        break;
                    case "sleep_timer":
                        openShutdown();
                        break;
                    // The Bluetooth case returns before the delayed dismiss; the popup is closed
                    // later by openBluetoothHistory once the history arrives.
                    case "bluetooth_speakers_setting":
                        checkBluetoothStatus();
                        return;
                    case "amazon_alexa_settings":
                        openAlexaSettings();
                        break;
                    case "amazon_alexa_test":
                        startAccountBinding();
                        break;

                    case "device_reboot_test": {
                        openRebootTest();
                        break;
                    }
                    // Returns before the delayed dismiss, so the popup stays open behind the login
                    // screen.
                    case "register_device": {
                        openIotAccountLogin(optionsPopup);
                        return;
                    }
                    case "device_light_mode": {
                        openIotLightSettings();
                        break;
                    }
                    case "device_onoffline_test": {
                        openOnOffTest();
                        break;
                    }
                    case "eq_setting":
                        openEqualizer();
                        break;
                    case "sound_control":
                        openSoundControl();
                        break;
                    default:
                        break;
                }


                // Every case that breaks out of the switch, unknown types included, closes the
                // popup 500 ms later through dismissPopup, which skips the call when the popup is
                // no longer showing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissPopup();
                    }
                }, 500L);
            }
        });
    }

    /**
     * Opens ContainerActivity with a FRAGMENT_TAG extra naming the screen; does nothing without a
     * device.
     */
    private void openSoundControl() {
        if (deviceItem == null) {
            return;
        }

        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "yamaha_sound_control");
        context.startActivity(intent);
    }

    private void dismissPopup() {
        if (null != optionsPopup && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
        }
    }

    /**
     * Status mapping: unavailable gives 3, available and ok gives 1, available but not ok gives 2.
     * Only the first row with the matching type changes, and a type with no row is a silent no-op.
     */
    private void updateOptionStatus(String optionType, boolean beAvailable, boolean beOk) {
        if (null == options || options.size() <= 0) {
            return;
        }

        int size = options.size();
        for (int i = 0; i < size; i++) {
            DlgPopupOptionsItemBase opt = options.get(i);
            if (!opt.type.equals(optionType)) {
                continue;
            }

            if (beAvailable) {
                if (beOk) {
                    opt.status = 1;
                } else {
                    opt.status = 2;
                }
            } else {
                opt.status = 3;
            }
            break;
        }
    }

    /**
     * Returns false straight away when AppConfig.btTransmitterEnabled is off; otherwise tests bit
     * 17 of the capability pair and logs the raw values when it is set.
     */
    private boolean supportsBtTransmitter() {
        if (!AppConfig.btTransmitterEnabled) {
            return false;
        }

        int capability = deviceItem.devStatus.capability;
        int cap1 = deviceItem.devStatus.cap1;
        CapabilityBits cb = new CapabilityBits(capability, cap1);
        boolean supported = CapabilityChecker.hasCapability(cb, 17);
        if (supported) {
            AppLogger.log("BLUETOOTH", deviceItem.Name + "->supportBTTransmitter: " + capability + ", " + cap1);
        }
        return supported;
    }

    /**
     * Empty handler for SettingOptionEventMessageItem events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvEventMessage(SettingOptionEventMessageItem so) {
    }

    private void openAlarmSettings() {
        Intent intent = new Intent(context, AlarmSettingMainActivity.class);
        context.startActivity(intent);
    }

    private void openAlarmTimeSettings() {
        Intent intent = new Intent(context, AlarmSettingTimeActivity.class);
        context.startActivity(intent);
    }

    /**
     * The fromOption extra is added only in the aliasUseOption branch; otherwise the alias screen
     * starts with no extras.
     */
    private void openAliasSetting() {
        if (AppConfig.aliasUseOption) {
            fromOption = true;
            Intent intent = new Intent(context, AliasSettingActivity.class);
            intent.putExtra("fromOption", fromOption);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, AliasSettingActivity.class);
            context.startActivity(intent);
        }
    }

    private void openChangeColor() {
        Intent intent = new Intent(context, ChangeColorActivity.class);
        context.startActivity(intent);
    }

    private void openAboutDevice() {
        Intent intent = new Intent(context, AboutDeviceActivity.class);
        context.startActivity(intent);
    }

    private void openDeviceContent() {
        Intent intent = new Intent(context, DeviceContentActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts a request chain: read Bluetooth status, start the device's Bluetooth server if it is
     * stopped or failed, then load the pairing history and open BTSpeakersSettingActivity. The
     * loading dialog shown here stays up across the chain and is hidden at each end point, success
     * or failure. context must be an Activity, since it is cast for the dialog and toasts.
     */
    public void checkBluetoothStatus() {

        if (deviceItem == null) {
            AppLogger.log(BTLogConfig.TAG, "device item = null");
            WAApplication.instance.showToast((Activity) context, true, SkinStrings.getString("devicelist_Getting_Bluetooth_status_failed"));
            return;
        }

        BTSpeakerApi api = new BTSpeakerHttpApi();
        WAApplication.instance.toggleLoadingDialog((Activity) context, true, SkinStrings.getString("devicelist_Getting_Bluetooth_status"));
        api.getBtStatus(deviceItem, null, new BTSpeakerCallback() {
            @Override
            public void onResult(Object obj) {
                if (obj == null) {
                    AppLogger.log(BTLogConfig.TAG, "get bt status obj = null");
                    WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
                    WAApplication.instance.showToast((Activity) context, true, SkinStrings.getString("devicelist_Getting_Bluetooth_status_failed"));
                    return;
                }

                if (!(obj instanceof BTStatus)) {
                    AppLogger.log(BTLogConfig.TAG, "!(obj instanceof BTStatus)");
                    WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
                    WAApplication.instance.showToast((Activity) context, true, SkinStrings.getString("devicelist_Getting_Bluetooth_status_failed"));
                    return;
                }

                BTStatus status = (BTStatus) obj;
                // Only start-failed, stopped and server-fail states trigger a server start; any
                // other status is treated as running and goes straight to the history.
                if (BTDeviceUtils.BT_Status.BT_START_FAILED.toInt() == status.mStatus ||
                        BTDeviceUtils.BT_Status.BT_STOP.toInt() == status.mStatus ||
                        BTDeviceUtils.BT_Status.BT_SERVER_FAIL.toInt() == status.mStatus) {
                    startBluetoothServer();
                } else {
                    // The loading dialog is left up here; openBluetoothHistory hides it when the
                    // history reply arrives.
                    WAApplication.instance.showToast((Activity) context, true, SkinStrings.getString("devicelist_Bluetooth_Service_Start"));
                    openBluetoothHistory();
                }
            }

            @Override
            public void onError(Object obj, Exception error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.log(BTLogConfig.TAG, "get_bt_status onFailure");
                        WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
                        WAApplication.instance.showToast((Activity) context, true, SkinStrings.getString("devicelist_Getting_Bluetooth_status_failed"));
                    }
                });
            }
        });
    }

    /**
     * Sends a start request carrying a BTStatus with mServer set to 8; on success the chain goes
     * on to the history with the loading dialog still shown.
     */
    private void startBluetoothServer() {
        BTSpeakerApi api = new BTSpeakerHttpApi();
        if (deviceItem == null) {
            WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
            AppLogger.log(BTLogConfig.TAG, "startBTServer deviceitem = null");
            WAApplication.instance.showToast((Activity) context, true, SkinStrings.getString("devicelist_Getting_Bluetooth_status_failed"));
            return;
        }

        BTStatus status = new BTStatus();
        status.mServer = 8;
        api.startBtServer(deviceItem, status, new BTSpeakerCallback() {
            @Override
            public void onResult(Object obj) {
                AppLogger.log(BTLogConfig.TAG, "startBTServer start_bt_server onSuccess");
                openBluetoothHistory();
            }

            @Override
            public void onError(Object obj, Exception error) {
                AppLogger.log(BTLogConfig.TAG, "startBTServer start_bt_server onFailure");
                WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
                WAApplication.instance.showToast((Activity) context, true, SkinStrings.getString("devicelist_Getting_Bluetooth_status_failed"));
            }
        });
    }

    /**
     * Last step of the Bluetooth chain; it hides the loading dialog before looking at the result,
     * so every reply path ends with the dialog gone.
     */
    private void openBluetoothHistory() {
        BTSpeakerApi api = new BTSpeakerHttpApi();
        if (deviceItem == null) {
            WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
            AppLogger.log(BTLogConfig.TAG, "getBTHistory deviceitem = null");
            WAApplication.instance.showToast((Activity) context, true, SkinStrings.getString("devicelist_Getting_Bluetooth_status_failed"));
            return;
        }
        api.getBtHistory(deviceItem, null, new BTSpeakerCallback() {
            @Override
            public void onResult(Object obj) {
                WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
                if (obj == null) {
                    AppLogger.log(BTLogConfig.TAG, "getBTHistory get_bt_history onSuccess obj == null");
                    WAApplication.instance.showToast((Activity) context, true, SkinStrings.getString("devicelist_Getting_Bluetooth_status_failed"));
                    return;
                }

                // The popup is dismissed only on this success path; on failure it stays open
                // behind the toast.
                optionsPopup.dismiss();
                // The reply must be a List of BTDeviceItem that is also Serializable, or the casts
                // throw ClassCastException. An empty list still opens the screen, with the "bt
                // history" extra set to false.
                List<BTDeviceItem> items = (List<BTDeviceItem>) obj;
                boolean hasItem = (null != items) && (items.size() > 0);
                Intent itent = new Intent(context, BTSpeakersSettingActivity.class);
                itent.putExtra("bt history", hasItem);
                itent.putExtra("bt history array", (Serializable) items);
                context.startActivity(itent);
            }

            @Override
            public void onError(Object obj, Exception error) {
                WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
                AppLogger.log(BTLogConfig.TAG, "getBTHistory get_bt_history onFailure");
                WAApplication.instance.showToast((Activity) context, true, SkinStrings.getString("devicelist_Getting_Bluetooth_status_failed"));
            }
        });
    }

    private void openWifiStrength() {
        Intent intent = new Intent(context, WiFiStrengthActivity.class);
        context.startActivity(intent);
    }

    private void openBassTreble() {
        Intent intent = new Intent(context, BassTrebleActivity.class);
        context.startActivity(intent);
    }

    private void openShutdown() {
        Intent intent = new Intent(context, ShutdownDeviceActivity.class);
        context.startActivity(intent);
    }

    /**
     * The device is handed over through a static setter on AlexaSettingsActivity before the
     * activity starts, not as an intent extra.
     */
    private void openAlexaSettings() {
        if (deviceItem == null) {
            return;
        }

        AlexaSettingsActivity.setDeviceItem(deviceItem);
        Intent intent = new Intent(context, AlexaSettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shows a loading dialog and asks AlexaHelper for the login state; the reply comes back
     * through onNotLoggedIn, onProfileLoaded, onLoggedIn or onError, each of which hides the
     * dialog again.
     */
    private void startAccountBinding() {
        if (deviceItem == null) {
            return;
        }

        if (null != context) {
            WAApplication.instance.toggleLoadingDialog((Activity) context, true, null);
        }
        AlexaHelper.checkLoginStatus(deviceItem, this);
    }

    private void openRebootTest() {
        if (deviceItem == null) {
            return;
        }

        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "device_reboot_unit_test");
        context.startActivity(intent);
    }

    private void openOnOffTest() {
        if (deviceItem == null) {
            return;
        }

        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "device_onoff_unit_test");
        context.startActivity(intent);
    }

    /**
     * Picks between two equalizer fragments on AppConfig.muzoMode; does nothing without a device.
     */
    private void openEqualizer() {
        if (deviceItem == null) {
            return;
        }

        if (AppConfig.muzoMode) {
            context.startActivity(new Intent(context, ContainerActivity.class).putExtra("FRAGMENT_TAG", "equalizer_setting_muzo"));
        } else {
            context.startActivity(new Intent(context, ContainerActivity.class).putExtra("FRAGMENT_TAG", "equalizer_setting"));
        }
    }

    private void openIotLightSettings() {
        context.startActivity(new Intent(context, ContainerActivity.class).putExtra("FRAGMENT_TAG", "iot_light_settings"));
    }

    /**
     * Chooses the login screen's first fragment by the stored IoT access token: sign-in when it is
     * empty, add-device when one exists. The popup argument is not used.
     */
    private void openIotAccountLogin(OptionsPopupWindow opp) {
        Intent intent = new Intent(context, AccountLoginActivity.class);
        intent.putExtra("IOT_FROM_LOCAL_SETTING", true);
        intent.putExtra("IOT_CURRENT_DEVICE", deviceItem);
        if (StringUtils2.isEmpty(IOTLocalPreference.Companion.getAccessToken())) {
            intent.putExtra("FRAGMENT_TAG", "SIGN IN");
        } else {
            intent.putExtra("FRAGMENT_TAG", "to add device for IOT");
        }
        context.startActivity(intent);
    }

    /**
     * Not logged in opens LinkDeviceAddActivity with signed-in false and splash false.
     */
    @Override
    public void onNotLoggedIn() {
        WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
        if (null == context) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                openLinkDeviceAdd(false, false, null);
            }
        });
    }

    @Override
    public void onProfileLoaded(AlexaProfileInfo data) {
        if (null == context) {
            return;
        }
        WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
        if (data == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                openLinkDeviceAdd(false, true, data);
            }
        });
    }

    @Override
    public void onLoggedIn() {
        if (null == context) {
            return;
        }

        WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                openLinkDeviceAdd(true, false, null);
            }
        });
    }

    @Override
    public void onError(Exception e) {
        if (null == context) {
            return;
        }
        WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
        WAApplication.instance.showToast((Activity) context, true, SkinStrings.getString("adddevice_Fail"));
    }

    /**
     * Shared end point of the Alexa callbacks; the two flags and the optional profile are passed
     * as extras, and the activity start is posted to the handler by each caller.
     */
    private void openLinkDeviceAdd(boolean beSignedIn, boolean beSplash, AlexaProfileInfo data) {
        if (null == context) {
            return;
        }

        Intent intent = new Intent(context, LinkDeviceAddActivity.class);
        intent.putExtra("ALEXA_ACCOUNT_STATUS", beSignedIn);
        intent.putExtra("ALEXA_SPLASH", beSplash);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * Callback for a chosen sleep-timer index; the popup's indexListener passes the index straight
     * to startShutdownTimer as minutes.
     */
    public interface IndexSelectListener {
        public void onIndexSelected(int position);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvEventMessage(AboutDeviceActivity.Placeholder ph) {
        optionsPopup.dismiss();
    }

    /**
     * The popup shows a device-name header, the option rows and a cancel footer in one ListView.
     * It also mirrors the device's sleep timer: each show queries the remaining seconds, range bar
     * changes send new values, and a local CountDownTimer refreshes the text once per second. The
     * adapter it creates stays attached to the list for the popup's lifetime.
     */
    public static class OptionsPopupWindow extends PopupWindow implements Observer {
        TextView titleView;
        OptionsAdapter adapter;
        LinearLayout layoutContainer;
        private Context context;
        private View rootView;
        private ListView listView;
        private View cancelView;

        private View nameView;

        /**
         * Created with the popup, so its callbacks run on the thread that built the popup.
         */
        protected Handler handler = new Handler();
        /**
         * At most one countdown runs; every code path that starts a new one cancels and clears the
         * old one first.
         */
        private ShutdownCountdownTimer countDownTimer;

        private boolean timerEnabled = true;
        private int selectedMinutes = 0;

        OptionsAdapter.AdapterTimeListener timeUpdateListener = new OptionsAdapter.AdapterTimeListener() {
            @Override
            public void onTimeUpdate(final long seconds, final String text, long value) {
                DlgPopupOptionsAdapter adp = getAdapterView();
                if (adp == null) {
                    return;
                }
                final TextView timerView = adp.getShutdownTextView();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (timerView != null) {
                            if (text.equals("00:00"))
                                timerView.setText("");
                            else
                                timerView.setText(text);
                        }
                    }
                });
            }
        };
        // connected to the range bar
        AlarmRangeBar.RangeBarListener rangeListener = new AlarmRangeBar.RangeBarListener() {
            @Override
            public void onRangeChanged(AlarmRangeBar rangeBar, int index) {
                // Uses the digits of the chosen bar label as minutes, dropping every other
                // character. For example a label such as "30 min" gives 30, which
                // startShutdownTimer turns into 1800 seconds. Each label must contain at least one
                // digit, since parseInt rejects an empty string.
                DlgPopupOptionsAdapter adp = getAdapterView();
                Map<Integer, String> texts = adp.getBarTexts();
                String text = texts.get(index);

                String digits = "";
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    if (c >= '0' && c <= '9') {
                        digits = digits + String.valueOf(c);
                    }
                }
                startShutdownTimer(Integer.parseInt(digits));
            }

            @Override
            public void onRangeReleased(AlarmRangeBar rangeBar, int index) {
            }
        };
        IndexSelectListener indexListener = new IndexSelectListener() {
            @Override
            public void onIndexSelected(int index) {
                // Passes the index through as minutes, so index 2 sets a 120 second timer.
                startShutdownTimer(index);
            }
        };
        private OptionSelectListener itemClickListener = null;

        /**
         * The order matters: initViews finds the list view and sets its adapter, and
         * bindItemClicks needs that list view to attach its listener.
         */
        public OptionsPopupWindow(Context ctx) {
            super(ctx);
            context = ctx;

            rootView = LayoutInflater.from(context).inflate(R.layout.dlg_setting_options_2, null);
            setContentView(rootView);

            initViews();
            bindItemClicks();

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setOutsideTouchable(false);
            setFocusable(true);
            // Gives the window an opaque white background behind the inflated layout.
            setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            setAnimationStyle(R.style.dlg_favorite_anim_style);
        }

        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            super.showAtLocation(parent, gravity, x, y);
            fetchTimerStatus();
        }

        @Override
        public void dismiss() {
            releaseAdapter();
            super.dismiss();
        }

        // query shutdown status, 0 - disabled; > 0 - enabled, value is the timer value
        private void fetchTimerStatus() {
            // Reads WAApplication.instance.lastDevice, since this static class holds no reference
            // to the dialog's device.
            DeviceItem deviceItem = WAApplication.instance.lastDevice;

            if (deviceItem == null) {
                return;
            }

            int capability = deviceItem.devStatus.capability;
            int cap1 = deviceItem.devStatus.plm_support;
            int cap2 = deviceItem.devStatus.streams;
            CapabilityBits cb = new CapabilityBits(capability, cap1, cap2);
            // Needs feature 22 on the capability triple; devices whose pendSlave is "slave" are
            // skipped too, and neither case shows a loading dialog.
            boolean hasCapability = CapabilityChecker.supportsFeature(cb, 22);

            if (!hasCapability) {
                return;
            }

            if (deviceItem.pendSlave.equals("slave")) {
                return;
            }

            WAApplication.instance.toggleLoadingDialog((Activity) context, true, SkinStrings.getString("devicelist_Please_wait"));
            DeviceCommands.fetchString(deviceItem, new DeviceCommands.StringCallback() {
                @Override
                public void onResult(final String text) {
                    WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
                    if (handler == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DlgPopupOptionsAdapter adp = getAdapterView();
                            if (adp == null) {
                                return;
                            }

                            final int seconds;
                            try {
                                // The reply must be a whole number of seconds; anything else
                                // leaves the view and any running countdown as they are.
                                seconds = Integer.parseInt(text.toString());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            final TextView timerView = adp.getShutdownTextView();
                            final Switch toggle = adp.getShutdownSwitch();
                            final AlarmRangeBar rangeBar = adp.getShutdownRangeBar();

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (timerView != null) {
                                        // Zero or less clears the label and stops the countdown; a
                                        // positive value resets the bar thumb to index 0, shows
                                        // the formatted time and turns the switch on.
                                        if (seconds <= 0) {
                                            timerView.setText("");
                                            if (countDownTimer != null) {
                                                countDownTimer.cancel();
                                                countDownTimer = null;
                                            }
                                        } else {
                                            // set the mark to 0
                                            if (rangeBar != null) {
                                                rangeBar.setThumbIndices(0);
                                            }
                                            timerView.setText(formatDuration(seconds));
                                            if (toggle != null) {
                                                toggle.setChecked(true);
                                            }
                                        }
                                    }
                                }
                            });

                            // The countdown is restarted even for zero seconds; a CountDownTimer
                            // with no time left calls onFinish straight away, which clears the
                            // label. seconds * 1000 is int arithmetic, so values above 2,147,483
                            // seconds overflow before reaching the long parameter.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            countDownTimer = new ShutdownCountdownTimer(seconds * 1000, 1000);
                            countDownTimer.start();
                        }
                    });
                }

                @Override
                public void onError(Throwable error) {
                    WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
                }
            });
        }

        /**
         * Converts minutes to seconds and asks the device to shut down after that many seconds.
         * For example 5 minutes sends 300 and, on success, the label shows "05:00" and a 300
         * second countdown starts. Zero minutes clears the label, cancels the countdown and resets
         * the bar thumb.
         */
        private void startShutdownTimer(int minutes) {
            DeviceItem deviceItem = WAApplication.instance.lastDevice;
            if (deviceItem == null) {
                return;
            }

            WAApplication.instance.toggleLoadingDialog((Activity) context, true, SkinStrings.getString("devicelist_Please_wait"));
            if (handler == null) {
                return;
            }

            // Hides the loading dialog 15 seconds later whether or not the device has answered, so
            // a request that never replies cannot leave it up.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
                }
            }, 15000L);

            // convert minutes to seconds
            final int seconds = minutes * 60;
            DeviceCommands.fetchStringByIndex(deviceItem, seconds, new DeviceCommands.StringCallback() {
                @Override
                public void onResult(String text) {
                    text.toLowerCase().contains("ok");
                    if (handler == null) {
                        WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
                            DlgPopupOptionsAdapter adp = getAdapterView();
                            if (adp == null) {
                                return;
                            }
                            final TextView timerView = adp.getShutdownTextView();
                            final Switch toggle = adp.getShutdownSwitch();
                            final AlarmRangeBar rangeBar = adp.getShutdownRangeBar();

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (timerView != null) {
                                        // A positive value turns the switch on and shows the time;
                                        // zero clears the label, stops the countdown, resets the
                                        // thumb and returns before a new countdown is created.
                                        if (seconds > 0) {
                                            if (toggle != null) {
                                                toggle.setChecked(true);
                                            }
                                            timerView.setText(formatDuration(seconds));
                                        } else {
                                            timerView.setText("");
                                            if (countDownTimer != null) {
                                                countDownTimer.cancel();
                                                countDownTimer = null;
                                            }
                                            // set the mark to 0
                                            if (rangeBar != null) {
                                                rangeBar.setThumbIndices(0);
                                            }
                                            return;
                                        }
                                    }

                                    // Replaces any running countdown with one for the new value,
                                    // ticking once per second.
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer = null;
                                    }
                                    countDownTimer = new ShutdownCountdownTimer(seconds * 1000, 1000);
                                    countDownTimer.start();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onError(Throwable error) {
                    // On failure the countdown and label are left unchanged; only a failure toast
                    // is shown, posted to the handler's thread.
                    AppLogger.log("MUZO-UI", "set timer makeDeviceShutdownAt failure = " + seconds);
                    if (handler == null) {
                        return;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.toggleLoadingDialog((Activity) context, false, null);
                            String text = SkinStrings.getString("devicelist_Set_fail");
                            WAApplication.instance.showToast((Activity) context, true, text);
                        }
                    });
                }
            });
        }

        private void releaseAdapter() {
            if (null != adapter) {
                adapter.release();
            }
        }

        /**
         * Builds the list decorations: a header with the last device's name and a footer back row.
         * With AppConfig.newDialogStyle the container fills its parent, the header shows a back
         * button, an upper-case centred name and theme colours, and the footer is hidden.
         */
        private void initViews() {
            listView = (ListView) rootView.findViewById(R.id.vlist);
            layoutContainer = rootView.findViewById(R.id.pop_layout);
            cancelView = LayoutInflater.from(context).inflate(R.layout.item_cancel_layout, null);
            titleView = cancelView.findViewById(R.id.vtitle);
            titleView.setText(SkinStrings.transformText(SkinStrings.getString("devicelist_BACK")));
            titleView.setEnabled(false);
            titleView.setTextColor(context.getResources().getColor(R.color.black));

            if (AppConfig.newDialogStyle) {
                if (layoutContainer != null) {
                    // The container's layout params must be RelativeLayout.LayoutParams, or this
                    // cast throws.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutContainer.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutContainer.setLayoutParams(params);
                }
            }

            String deviceName = "";
            nameView = LayoutInflater.from(context).inflate(R.layout.item_devicename_layout, null);
            TextView nameTextView = (TextView) nameView.findViewById(R.id.vname);
            deviceName = getDeviceName();
            nameTextView.setText(deviceName);

            if (AppConfig.newDialogStyle) {
                RelativeLayout vback = nameView.findViewById(R.id.rl_back);
                if (vback != null) {
                    vback.setVisibility(View.VISIBLE);
                }
                String name = deviceName.toUpperCase();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nameTextView.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                int padding = (int) WAApplication.appResources.getDimension(R.dimen.width_10);
                nameTextView.setPadding(padding, 0, 0, 0);
                nameTextView.setLayoutParams(params);
                nameTextView.setText(name);
                nameTextView.setTextColor(ThemeColors.textColor);
                cancelView.setVisibility(View.GONE);

                // The header's back button closes the popup just like the footer row.
                if (nameView.findViewById(R.id.vback) != null) {
                    nameView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
                    });
                }
                if (nameView != null) {
                    nameView.setBackgroundColor(ThemeColors.backgroundColor);
                }
            }

            // Header and footer are added before setAdapter, so the list wraps the adapter in a
            // HeaderViewListAdapter, which getAdapterView unwraps; the header is added as not
            // selectable.
            listView.addHeaderView(nameView, null, false);
            listView.addFooterView(cancelView);
            listView.setAdapter(createAdapter());
        }

        /**
         * Empty string when no device has been recorded yet.
         */
        private String getDeviceName() {
            String name = "";
            DeviceItem dev = WAApplication.instance.lastDevice;
            if (null != dev) {
                name = dev.Name;
            }
            return name;
        }

        /**
         * The footer closes the popup; any other row's position is shifted by the header count
         * before being reported. With one header, tapping list position 3 reports index 2, and a
         * negative index is ignored.
         */
        private void bindItemClicks() {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DlgPopupOptionsAdapter adp = getAdapterView();
                    if (adp == null) {
                        return;
                    }

                    if (view == cancelView) {
                        dismiss();
                    } else {
                        if (null != itemClickListener) {
                            int offset = listView.getHeaderViewsCount();
                            int index = position - offset;
                            if (index >= 0) {
                                itemClickListener.onOptionClick(index, adp.getItems());
                            }
                        }
                    }
                }
            });
        }

        /**
         * Copies the rows whose status is not 3 into a new list in their original order; the row
         * objects themselves are shared with the dialog's list, so later status changes show
         * through them.
         */
        public void setOptions(List<DlgPopupOptionsItemBase> options) {
            List<DlgPopupOptionsItemBase> opts = new ArrayList<>();
            for (DlgPopupOptionsItemBase item : options) {
                if (item.status != 3) {
                    opts.add(item);
                }
            }

            updateAdapter(opts);
        }

        /**
         * Builds the adapter and the range bar labels. The skin shutdown array needs at least six
         * entries: its first entry is skipped and bar index i gets entry i + 1 followed by the
         * minutes label.
         */
        private DlgPopupOptionsAdapter createAdapter() {
            DlgPopupOptionsAdapter ad = new DlgPopupOptionsAdapter(context, listView);
            adapter = ad;
            ad.setRangeChangeListener(rangeListener);
            ad.setShutdownListener(indexListener);
            ad.setSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    seekBar.getProgress();
                }
            });

            HashMap<Integer, String> barTexts = new HashMap<Integer, String>();
            String[] minutes = SkinStrings.getStringArray("devicemanage_devicehome_shutdown");
            String[] minutes2 = new String[minutes.length - 1];

            System.arraycopy(minutes, 1, minutes2, 0, 5);
            for (int i = 0; i < minutes2.length; i++) {
                barTexts.put(i, SkinStrings.getString(minutes2[i]) + SkinStrings.getString("devicelist_Min"));
            }

            ad.setBarTexts(barTexts);
            return ad;
        }

        /**
         * Returns the adapter behind any header/footer wrapper, or null before the list view
         * exists.
         */
        private DlgPopupOptionsAdapter getAdapterView() {
            if (listView == null) {
                return null;
            }

            ListAdapter adp = listView.getAdapter();
            if (adp instanceof HeaderViewListAdapter) {
                return (DlgPopupOptionsAdapter) ((HeaderViewListAdapter) adp).getWrappedAdapter();
            } else {
                return (DlgPopupOptionsAdapter) adp;
            }
        }

        /**
         * Replaces the adapter's rows and redraws; does nothing if no adapter is found.
         */
        private void updateAdapter(List<DlgPopupOptionsItemBase> options) {
            DlgPopupOptionsAdapter adp = getAdapterView();
            if (adp == null) {
                return;
            }

            adp.setItems(options);
            adp.notifyDataSetChanged();
        }

        public void setOptionClickListener(OptionSelectListener listener) {
            itemClickListener = listener;
        }

        /**
         * Formats off the UI thread, then posts the label update; zero or less shows an empty
         * label instead of "00:00".
         */
        private void updateCountdownText(final int seconds) {
            if (handler == null) {
                return;
            }

            final String text = formatDuration(seconds);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DlgPopupOptionsAdapter adp = getAdapterView();
                    if (adp == null) {
                        return;
                    }
                    TextView textView = adp.getShutdownTextView();
                    adp.getShutdownSwitch();

                    if (textView != null) {
                        if (seconds <= 0) {
                            // finished, show empty
                            textView.setText("");
                        } else {
                            textView.setText(text);
                        }
                    }
                }
            });
        }

        /**
         * Splits the seconds into hours, minutes and seconds, padding each to two digits and
         * leaving out the hours when they are zero. For example 75 gives "01:15" and 3725 gives
         * "01:02:05".
         */
        private String formatDuration(long seconds) {
            long hours = 0;
            hours = seconds / 3600;
            seconds = seconds % 3600;

            long minutes = 0;
            minutes = seconds / 60;
            seconds = seconds % 60;

            if (hours <= 0) {
                return (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
            } else {
                return (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
            }
        }

        @Override
        public void update(Observable observable, Object data) {
            if (data instanceof SkinInstaller.SkinChangeEvent) {
                onSkinChanged();
            }
        }

        public void onSkinChanged() {

        }


        /**
         * Feeds the remaining whole seconds to updateCountdownText each tick and zero on finish.
         * Integer division floors, so 299,600 ms left shows "04:59".
         */
        class ShutdownCountdownTimer extends CountDownTimer {
            public ShutdownCountdownTimer(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            @Override
            public void onFinish() {
                updateCountdownText(0);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdownText((int) (millisUntilFinished / 1000));
            }
        }

        /**
         * index is relative to the filtered list passed alongside it, not to the dialog's full
         * option list.
         */
        public interface OptionSelectListener {
            public void onOptionClick(int index, List<DlgPopupOptionsItemBase> list);
        }
    }
}
