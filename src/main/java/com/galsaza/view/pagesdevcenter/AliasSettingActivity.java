/*
 * Lets the user pick or type a new name for WAApplication.instance.lastDevice and, when started
 * with a non-blank fromWPS extra, goes on to choose the next setup step. initViews builds the name
 * list, the adapter listener and the input dialog record the choice in newName, and confirmName
 * checks that choice against known devices before renameDevice sends it. Rename requests retry on
 * a shared counter, and most outcomes end in continueSetup, which runs finishRenameFlow only in
 * the fromWPS flow to probe login state and set result code 2. Two CountDownTimers end the flow
 * when a device or a login check stays silent, and finishAndReturn cancels the login timer and
 * posts a settings event.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.font.FontConfig;
import com.skin.font.FontManager;
import com.galsaza.action.DeviceAliasStore;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.SlaveDeviceApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.style.ViewStyler;
import com.galsaza.adapter.AliasListAdapter;
import com.galsaza.alexa.login.ApiCallback;
import com.galsaza.alexa.login.ApiManager;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.ViewUtils2;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.VolumeControl;
import com.galsaza.view.dlg.EditNameDialog;
import com.galsaza.view.dlg.ConfirmDialog2;
import com.galsaza.view.dlg.dlg_options.SettingOptionEventMessageItem;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesmsccontent.baiduvoice.auth.DuerosAccount;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;

import config.AppConfig;
import config.ThemeColors;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class AliasSettingActivity extends Activity {
    RelativeLayout contentLayout;
    View headerView;
    Button backButton;
    TextView titleView = null;
    ImageView cancelButton;
    ListView nameListView;
    TextView finishText;
    private Handler handler = new Handler();
    AliasListAdapter aliasAdapter;
    DeviceAliasStore deviceStore = new DeviceAliasStore();
    EditNameDialog nameInputDialog;
    ConfirmDialog2 bindDialog;
    String[] defaultNames;
    /**
     * Value of the fromWPS extra. A non-blank value hides the back and cancel controls, blocks the
     * back key, switches the header color and lets continueSetup go on to finishRenameFlow.
     */
    public String wpsSource = "";
    /**
     * Static field, reloaded from WAApplication.instance.lastDevice in onCreate and onResume, so
     * every instance of this screen reads the same device.
     */
    public static DeviceItem currentDevice;
    private Resources resources = null;
    /**
     * Counts failed rename requests. renameSlaveDevice and renameViaRouter share it and nothing
     * resets it. With maxRetries 3, requests go out at counts 0, 1, 2 and 3, four in all, and the
     * fifth call gives up.
     */
    private int retryCount = 0;
    private final int maxRetries = 3;
    private boolean flagU = false;
    private boolean fromOption = false;
    /**
     * Alias chosen from the list or the dialog; stays null until one is picked. A null value
     * reaches renameDevice, which skips renaming and calls continueSetup.
     */
    private String newName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_rename);
        currentDevice = WAApplication.instance.lastDevice;
        // wpsSource has to be set before initViews, which uses it to hide the back button and set
        // the adapter highlight; when both extras are present, fromWPS wins and fromOption stays
        // false.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("fromWPS")) {
                wpsSource = intent.getStringExtra("fromWPS");
            }else if (intent.hasExtra("fromOption")) {
                fromOption = true;
            }
        }
        // initViews must run before initNameDialog because the dialog's button colors come from
        // the resources field assigned there.
        initViews();
        setListeners();
        initNameDialog();
        // Registers the screen in ActivityStack; finishAndReturn removes it again.
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up a lastDevice change made while this screen was
        // covered, before confirmName reads it.
        currentDevice = WAApplication.instance.lastDevice;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.log("MUZO-UI", "Alias Setting on destroy");
        // Cancelling here keeps the timer's onFinish from running continueSetup after the activity
        // is destroyed.
        if (deviceNameTimer != null) {
            deviceNameTimer.cancel();
            deviceNameTimer = null;
        }
        defaultNames = null;
        aliasAdapter = null;
        if (nameInputDialog != null) {
            nameInputDialog.dismiss();
            nameInputDialog = null;
        }
        if (bindDialog != null) {
            bindDialog.dismiss();
            bindDialog = null;
        }
        if (deviceStore != null) {
            deviceStore = null;
        }
    }

    /**
     * Common exit after a rename attempt. It stops the rename timer and leaves through
     * finishAndReturn unless the device, its devStatus and a non-blank wpsSource are all present;
     * in that case finishRenameFlow picks the result. Nulling deviceNameTimer also keeps later
     * renameSlaveDevice calls from restarting it.
     */
    private void continueSetup() {
        if (deviceNameTimer != null) {
            deviceNameTimer.cancel();
            deviceNameTimer = null;
        }
        if (currentDevice == null) {
            finishAndReturn();
            return;
        }
        if (currentDevice.devStatus == null) {
            finishAndReturn();
            return;
        }
        if (wpsSource == null || wpsSource.trim().equals("")) {
            finishAndReturn();
            return;
        }
        finishRenameFlow();
    }

    /**
     * Builds the list as: the custom-entry label at index 0, the current name, then every preset
     * that differs from the current name, sorted. For example, current name Kitchen with presets
     * Office and Den gives [custom, Kitchen, Den, Office], and only Kitchen is checked.
     */
    public void initViews() {
        resources = WAApplication.instance.getResources();
        contentLayout = (RelativeLayout) findViewById(R.id.vcontent);
        headerView = findViewById(R.id.vheader);
        backButton = (Button) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.vtitle);
        titleView.setText(SkinStrings.getString("adddevice_Name_Device"));
        finishText = (TextView) findViewById(R.id.vmore);
        cancelButton = (ImageView) findViewById(R.id.valias_editor_cancel);
        nameListView = (ListView) findViewById(R.id.vlist);
        defaultNames = SkinStrings.getStringArray("devicemanage_devicerename_list_002");
        Set<String> uniqueAliases = new HashSet<>(20);
        // Never filled here, so the adapter always receives an empty disabled list.
        TreeSet<String> disabledAliases = new TreeSet<>();
        if (WAApplication.instance.lastDevice != null) {
            uniqueAliases.add(WAApplication.instance.lastDevice.Name);
        }
        Vector<String> aliasList = new Vector<>(20);
        aliasList.addAll(uniqueAliases);
        if (wpsSource != null && !wpsSource.trim().equals("")) {
            backButton.setVisibility(View.INVISIBLE);
        }
        Collections.sort(aliasList, null);
        Vector<String> sortedList = new Vector<>(20);
        for (int i = 0; i < defaultNames.length; ++i) {
            boolean matchFound = false;
            Iterator<String> it = uniqueAliases.iterator();
            while (it.hasNext()) {
                String item = it.next();
                // Each preset key is resolved through SkinStrings before the comparison, so the
                // list holds the resolved text, not the keys.
                if (item.equals(SkinStrings.getString(defaultNames[i]))) {
                    matchFound = true;
                    break;
                }
            }
            if (!matchFound) {
                sortedList.add(SkinStrings.getString(defaultNames[i]));
            }
        }
        Collections.sort(sortedList);
        aliasList.addAll(sortedList);
        // Presets are added to the set only after sortedList is built, so the set holds every list
        // name that needs a selectionMap entry.
        for (int i = 0; i < defaultNames.length; ++i) {
            uniqueAliases.add(SkinStrings.getString(defaultNames[i]));
        }
        List<String> disabledList = new ArrayList<>();
        Map<String, Boolean> selectionMap = new HashMap<>();
        disabledList.addAll(disabledAliases);
        for (String key : uniqueAliases) {
            selectionMap.put(key, false);
        }
        aliasAdapter = new AliasListAdapter(this);
        boolean isWizard = wpsSource != null && !wpsSource.trim().equals("");
        aliasAdapter.setHighlighted(isWizard);
        String customLabel = SkinStrings.getString("adddevice_Custom___");
        // Position 0 is reserved for this label; the item click handler opens the input dialog for
        // it instead of selecting it.
        aliasList.add(0, customLabel);
        selectionMap.put(customLabel, false);
        DeviceItem lastDevice = WAApplication.instance.lastDevice;
        if (lastDevice != null) {
            // Set after all the false entries, so the current name ends up as the only checked
            // alias.
            selectionMap.put(lastDevice.Name, true);
        }
        aliasAdapter.setAliases(aliasList);
        aliasAdapter.setCheckedStates(selectionMap);
        aliasAdapter.setDisabledAliases(disabledList);
        aliasAdapter.setSelectListener(adapterListener);
        nameListView.setAdapter(aliasAdapter);
        // For lists longer than 20 entries, scrolls so the current name shows with up to seven
        // rows above it; for example, a name at index 12 puts row 5 at the top.
        if (lastDevice != null && aliasList.size() > 20) {
            for (int i = 0; i < aliasList.size(); ++i) {
                if (aliasList.get(i).equals(lastDevice.Name)) {
                    if (i > 7) {
                        nameListView.setSelection(i - 7);
                    }
                    break;
                }
            }
        }
        applyBackground();
        styleFinishButton();
    }

    /**
     * onSelected only records the alias for confirmName. A tap on a disabled entry only shows the
     * name-exists toast.
     */
    AliasListAdapter.AliasSelectListener adapterListener = new AliasListAdapter.AliasSelectListener() {
        @Override
        public void onSelected(int position, String alias) {
            newName = alias;
        }

        @Override
        public void onDisabledClick(int position, String alias) {
            WAApplication.instance.showToast(AliasSettingActivity.this, true, SkinStrings.getString("adddevice_Name_exists"));
        }
    };

    public void setListeners() {
        cancelButton.setOnClickListener(cancelClickListener);
        nameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The dialog is cleared and shown only when it is not already visible, so repeated
                // taps on row 0 do not reopen it.
                if (position == 0) {
                    if (!nameInputDialog.isShowing()) {
                        nameInputDialog.clearInput();
                        nameInputDialog.show();
                    }
                } else {
                    aliasAdapter.selectItem(position);
                }
            }
        });
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AliasSettingActivity.this.finish();
                }
            });
        }
        finishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmName();
            }
        });
    }

    /**
     * An unchanged name skips the network call and goes straight to continueSetup. A name used by
     * any known device gets a toast and the screen stays open.
     */
    private void confirmName() {
        if (currentDevice == null) {
            finishAndReturn();
            return;
        }
        if (!StringUtils2.isEmpty(newName) && newName.equals(currentDevice.Name)) {
            continueSetup();
            return;
        }
        if (isNameTaken(newName)) {
            WAApplication.instance.showToast(this, true, SkinStrings.getString("adddevice_Name_exists"));
        } else {
            renameDevice(newName);
        }
    }

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reacts only to the cancel icon, which applyStyles makes invisible in the fromWPS
            // flow.
            if (v == cancelButton) {
                continueSetup();
            }
        }
    };

    /**
     * Sets up the custom-name dialog, then applies the window theme, music-stream volume control
     * and styles. This depends on initViews having set resources and cancelButton.
     */
    public void initNameDialog() {
        nameInputDialog = new EditNameDialog(this, R.style.CustomDialog);
        nameInputDialog.setTitle(SkinStrings.getString("adddevice_Please_enter_name"));
        nameInputDialog.setCancelableInput(false);
        nameInputDialog.setCancelButton(SkinStrings.getString("devicelist_Cancel"),
                resources.getColor(R.color.color_44a1dc));
        nameInputDialog.setConfirmButton(SkinStrings.getString("devicelist_Confirm"),
                resources.getColor(R.color.color_44a1dc));
        nameInputDialog.setInputListener(new EditNameDialog.InputDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(String inputName) {
                // Rejects an empty name, a name already in the list (exact match) and one used by
                // a known device. The trim test below also ignores a name made only of spaces.
                if (StringUtils2.isEmpty(inputName)) {
                    WAApplication.instance.showToast(AliasSettingActivity.this, true, SkinStrings
                            .getString("adddevice_The_name_of_device_is_empty_"));
                    return;
                }
                if (aliasAdapter.getAliases().contains(inputName) || isNameTaken(inputName)) {
                    WAApplication.instance.showToast(AliasSettingActivity.this, true, SkinStrings
                            .getString("adddevice_Name_exists"));
                } else {
                    if (inputName.trim().length() > 0) {
                        // Unchecks every alias from index 1 so the new name becomes the single
                        // checked entry; index 0, the custom label, is already false from
                        // initViews.
                        for (int i = 1; i < aliasAdapter.getAliases().size(); i++) {
                            aliasAdapter.getCheckedStates().put(aliasAdapter.getAliases().get(i), false);
                        }
                        aliasAdapter.getAliases().add(inputName);
                        aliasAdapter.getCheckedStates().put(inputName, true);
                        aliasAdapter.notifyDataSetChanged();
                        nameListView.setSelection(aliasAdapter.getCount() - 1);
                        // Position -1 marks an entry added through the dialog; the call only
                        // stores newName.
                        if (adapterListener != null) {
                            adapterListener.onSelected(-1, inputName);
                        }
                    }
                }
            }
        });
        ViewUtils2.applyThemeRecursively((ViewGroup) getWindow().getDecorView());
        VolumeControl.setVolumeStreamMusic(this);
        applyStyles();
    }

    /**
     * The fromWPS flow uses its own header color and keeps the layout's own content background.
     * The back drawable, tinted with the normal and pressed header text colors, is set on the
     * cancel icon.
     */
    private void applyTheme() {
        if (headerView != null) {
            if (wpsSource != null && !wpsSource.trim().equals("")) {
                headerView.setBackgroundColor(ThemeColors.wizardHeaderColor);
            } else {
                headerView.setBackgroundColor(ThemeColors.headerColor);
            }
        }
        if (titleView != null) titleView.setTextColor(ThemeColors.headerTextColor);
        if (contentLayout != null && (wpsSource == null || wpsSource.trim().equals(""))) {
            contentLayout.setBackgroundColor(ThemeColors.contentColor);
        }
        Drawable btnBack = WAApplication.instance.getResources().getDrawable(R.drawable.global_deviceaddflow_back_default);
        Drawable tintedBack = SkinStrings.tintDrawable(btnBack, SkinStrings.getColor(ThemeColors.headerTextColor, ThemeColors.headerTextPressedColor));
        if (tintedBack != null && cancelButton != null) cancelButton.setBackground(tintedBack);
    }

    private void applyFont() {
        if (AppConfig.useCustomFont) {
            FontManager.getInstance().applyFont(titleView, FontConfig.getInstance().getFontName());
        }
    }

    private void applyStyles() {
        applyFont();
        applyTheme();
        // With the back button hidden and the back key blocked in this flow as well, the finish
        // text is the only way to move on.
        if (wpsSource != null && !wpsSource.trim().equals("")) {
            cancelButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks the registry devices with an exact match and the group manager's devices with a
     * case-insensitive match, and returns at the first hit. An exception from one entry, such as a
     * null Name, is ignored and the search goes on. For example, Kitchen matches a grouped device
     * named KITCHEN but not a registry device with that name. A null name is never taken.
     */
    public boolean isNameTaken(String name) {
        if (name == null) {
            return false;
        }
        List<DeviceItem> wifiDevices = DeviceRegistry.getInstance().getAllDevices();
        DeviceItem[] meshDevices = DeviceGroupManager.getInstance().getDevices().toArray(new DeviceItem[0]);
        for (int i = 0; i < wifiDevices.size(); ++i) {
            try {
                DeviceItem device = wifiDevices.get(i);
                if (device != null && device.Name.length() > 0 && name.equals(device.Name)) {
                    return true;
                }
            } catch (Exception ex) {
            }
        }
        for (int i = 0; i < meshDevices.length; ++i) {
            try {
                DeviceItem device = meshDevices[i];
                if (device != null && device.Name.length() > 0 && name.equalsIgnoreCase(device.Name)) {
                    return true;
                }
            } catch (Exception ex) {
            }
        }
        return false;
    }

    private void renameDevice(String alias) {
        // With nothing chosen there is nothing to rename, so the flow continues unchanged.
        if (alias == null || alias.length() == 0) {
            continueSetup();
            return;
        }
        DeviceItem device = WAApplication.instance.lastDevice;
        // Returns with no loading dialog and no next step, so the screen stays open.
        if (device == null) {
            return;
        }
        WAApplication.instance.toggleLoadingDialog(this, true, SkinStrings.getString("devicelist_Please_wait"));
        // A "slave" device is renamed directly when Wi-Fi is unavailable. Otherwise it is renamed
        // through its router, and only if it is in the group manager and the router is known. If
        // neither applies, the loading dialog is dismissed and the flow continues. A pendSlave value
        // other than these two also leaves the dialog showing.
        if (device.pendSlave.equals("slave")) {
            if (!WAApplication.instance.wifiAvailable) {
                renameSlaveDevice(device, alias);
            } else if (DeviceGroupManager.getInstance().findByUuid(device.uuid) != null) {
                DeviceItem router = DeviceRegistry.getInstance().findDevice(device.Router);
                if (router != null) {
                    renameViaRouter(router, device, alias);
                } else {
                    WAApplication.instance.toggleLoadingDialog(this, false, null);
                    continueSetup();
                }
            } else {
                WAApplication.instance.toggleLoadingDialog(this, false, null);
                continueSetup();
            }
        } else if (device.pendSlave.equals("master")) {
            renameSlaveDevice(device, alias);
        }
    }

    /**
     * Both actions dismiss the dialog and call continueSetup; onNegative also opens
     * AccountLoginActivity with the device under IOT_CURRENT_DEVICE.
     */
    private void showRebindDialog(final DeviceItem device) {
        ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.setup();
        dialog.setMessage(SkinStrings.getString("Need to re-Binding Device after renaming"));
        dialog.setButtons(SkinStrings.getString("Binding Device"),
                SkinStrings.getString("Cancel"));
        dialog.setActionListener(new ConfirmDialog2.DialogActionListener() {
            @Override
            public void onPositive(Dialog dlg) {
                dlg.dismiss();
                continueSetup();
            }

            @Override
            public void onNegative(Dialog dlg) {
                dlg.dismiss();
                continueSetup();
                Intent intent = new Intent(AliasSettingActivity.this, AccountLoginActivity.class);
                intent.putExtra("IOT_CURRENT_DEVICE", device);
                intent.putExtra("FRAGMENT_TAG", "to add device for IOT");
                AliasSettingActivity.this.startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Sends the new name straight to the device and retries on failure until retryCount passes
     * maxRetries, then hides the loading dialog and continues. For devices whose mqtt_support is
     * not 1, each attempt restarts the 15-second deviceNameTimer, whose expiry also hides the
     * dialog and continues, so an unanswered request still ends the flow.
     */
    private void renameSlaveDevice(final DeviceItem slave, final String newName) {
        if (retryCount > maxRetries) {
            WAApplication.instance.toggleLoadingDialog(this, false, null);
            continueSetup();
            return;
        }
        if (!TextUtils.equals(slave.devStatus.mqtt_support, "1")) {
            if (deviceNameTimer != null) {
                deviceNameTimer.cancel();
                deviceNameTimer.start();
            }
        }
        SlaveDeviceApi.requestWithPayload(slave, newName, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // Callbacks that arrive after the activity has started finishing are dropped.
                if (isFinishing()) {
                    return;
                }
                WAApplication.instance.toggleLoadingDialog(AliasSettingActivity.this, false, null);
                saveAlias(newName, slave);
                // With iotEnabled, MQTT support and a stored access token, a rename outside the
                // fromWPS flow asks the user to rebind the device. In the fromWPS flow, or without
                // a token, the flow simply continues.
                if (AppConfig.iotEnabled && TextUtils.equals(slave.devStatus.mqtt_support, "1")) {
                    if (!StringUtils2.isEmpty(IOTLocalPreference.Companion.getAccessToken())) {
                        if (wpsSource != null && !wpsSource.trim().equals("")) {
                            continueSetup();
                        } else {
                            showRebindDialog(slave);
                        }
                    } else {
                        continueSetup();
                    }
                } else {
                    continueSetup();
                }
            }

            @Override
            public void onFailure(Exception ex) {
                if (isFinishing()) {
                    return;
                }
                // Retries at once with no delay, and the loading dialog stays up across attempts.
                ++retryCount;
                renameSlaveDevice(slave, newName);
            }
        });
    }

    /**
     * Uses the same shared retry budget as renameSlaveDevice, but sends the request through the
     * router and starts no timer. A failure hides the loading dialog before retrying, so later
     * attempts run without it.
     */
    private void renameViaRouter(final DeviceItem router, final DeviceItem slave, final String newName) {
        if (retryCount > maxRetries) {
            WAApplication.instance.toggleLoadingDialog(this, false, null);
            continueSetup();
            return;
        }
        SlaveDeviceApi.setSlaveDeviceName(router, slave, newName, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object data) {
                WAApplication.instance.toggleLoadingDialog(AliasSettingActivity.this, false, null);
                // continueSetup runs before saveAlias here, so the local name and router aliases
                // are written after the next step has already been chosen.
                continueSetup();
                saveAlias(newName, slave);
            }

            @Override
            public void onFailure(Exception ex) {
                WAApplication.instance.toggleLoadingDialog(AliasSettingActivity.this, false, null);
                ++retryCount;
                renameViaRouter(router, slave, newName);
            }
        });
    }

    /**
     * Sets the new name on the device object, stores it in deviceStore under its uuid, then writes
     * it as RouterAlias on the group devices listed under lastDevice's name. When device is
     * lastDevice, as renameDevice passes it, that lookup uses the name just assigned.
     */
    private void saveAlias(String name, DeviceItem device) {
        if (name.equals("") || device == null) {
            return;
        }
        device.Name = name;
        deviceStore.renameDevice(device.uuid, device);
        List<DeviceItem> groupMembers = DeviceGroupManager.getInstance().getDevicesByRouter(WAApplication.instance.lastDevice.Name);
        for (int i = 0; i < groupMembers.size(); ++i) {
            groupMembers.get(i).RouterAlias = name;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In the fromWPS flow the back key is consumed and does nothing. Otherwise it closes the
        // screen and reports the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wpsSource != null && !wpsSource.trim().equals("")) {
                return true;
            }
            this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void applyBackground() {
        ViewStyler.applyBackground(getWindow().getDecorView(), R.color.content_bg, 0);
    }

    private void styleFinishButton() {
        // Only with fromOption is the finish text restyled as a white Finish label with 20-pixel
        // side padding and no background.
        if (fromOption) {
            finishText.setText(SkinStrings.getString("adddevice_Finish"));
            finishText.setTextColor(Color.WHITE);
            finishText.setScaleX(1.0f);
            finishText.setBackgroundDrawable(null);
            finishText.setPadding(20, 0, 20, 0);
        }
    }

    /**
     * Checks alexaEnabled, duerosEnabled, tvsEnabled and iotEnabled in that order and handles the
     * first one whose version or support field the device reports. The tvs and iot branches leave
     * at once with result code 2 and a flag. The alexa and dueros branches wait for an
     * asynchronous login check and start userInfoTimer as a 20-second fallback. When nothing
     * matches, the screen leaves with no result set.
     */
    private void finishRenameFlow() {
        DeviceItem device = WAApplication.instance.lastDevice;
        if (device == null) {
            finishAndReturn();
            return;
        }
        WAApplication.instance.toggleLoadingDialog(this, true, null);
        boolean waitForCallback = false;
        if (AppConfig.alexaEnabled && !StringUtils2.isEmpty(currentDevice.devStatus.alexa_ver)) {
            waitForCallback = true;
            checkAlexaLogin(device);
        } else if (AppConfig.duerosEnabled && !StringUtils2.isEmpty(device.devStatus.dueros_ver)) {
            waitForCallback = true;
            checkDuerosLogin(device);
        } else if (AppConfig.tvsEnabled && !StringUtils2.isEmpty(device.devStatus.tvs_ver)) {
            WAApplication.instance.toggleLoadingDialog(this, false, null);
            setResult(2, new Intent().putExtra("tvs", true));
            finishAndReturn();
        } else if (AppConfig.iotEnabled && TextUtils.equals(device.devStatus.mqtt_support, "1")) {
            WAApplication.instance.toggleLoadingDialog(this, false, null);
            setResult(2, new Intent().putExtra("iot", true));
            finishAndReturn();
        } else {
            WAApplication.instance.toggleLoadingDialog(this, false, null);
            finishAndReturn();
        }
        // finishAndReturn cancels this timer, so a login callback that answers first stops the
        // fallback.
        if (waitForCallback && userInfoTimer != null) {
            userInfoTimer.start();
        }
    }

    /**
     * Maps the login message to the DUEROS flag: login gives true, not login gives false, and any
     * other message leaves the result unset. An error shows a failure toast and also leaves with
     * no result.
     */
    private void checkDuerosLogin(DeviceItem device) {
        DuerosAccount.getUserInfo(device, "ALEXA",
                new DuerosAccount.LoginCallback() {
            @Override
            public void onSuccess(DuerosLoginInfo loginInfo) {
                WAApplication.instance.toggleLoadingDialog(AliasSettingActivity.this, false, null);
                if (loginInfo.msg.equals("login")) {
                    setResult(2, new Intent().putExtra("DUEROS", true));
                } else if (loginInfo.msg.equals("not login")) {
                    setResult(2, new Intent().putExtra("DUEROS", false));
                }
                finishAndReturn();
            }

            @Override
            public void onError(int status, Exception ex) {
                WAApplication.instance.toggleLoadingDialog(AliasSettingActivity.this, false, null);
                WAApplication.instance.showToast(AliasSettingActivity.this, true, SkinStrings.getString("adddevice_Fail"));
                finishAndReturn();
            }
        });
    }

    /**
     * Each outcome hides the loading dialog and leaves with result code 2. Only onLoggedIn sets
     * Alexa to true. onProfileLoaded sets it false and adds the profile under AlexaSplash to the
     * same intent, and onError also shows a failure toast.
     */
    private void checkAlexaLogin(DeviceItem device) {
        ApiManager.checkLoginStatus(device, new ApiCallback() {
            @Override
            public void onNotLoggedIn() {
                WAApplication.instance.toggleLoadingDialog(AliasSettingActivity.this, false, null);
                Intent intent = new Intent();
                setResult(2, intent.putExtra("Alexa", false));
                finishAndReturn();
            }

            @Override
            public void onProfileLoaded(AlexaProfileInfo profile) {
                WAApplication.instance.toggleLoadingDialog(AliasSettingActivity.this, false, null);
                Intent intent = new Intent();
                setResult(2, intent.putExtra("Alexa", false));
                setResult(2, intent.putExtra("AlexaSplash", profile));
                finishAndReturn();
            }

            @Override
            public void onLoggedIn() {
                WAApplication.instance.toggleLoadingDialog(AliasSettingActivity.this, false, null);
                Intent intent = new Intent();
                setResult(2, intent.putExtra("Alexa", true));
                finishAndReturn();
            }

            @Override
            public void onError(Exception ex) {
                WAApplication.instance.toggleLoadingDialog(AliasSettingActivity.this, false, null);
                Intent intent = new Intent();
                setResult(2, intent.putExtra("Alexa", false));
                WAApplication.instance.showToast(AliasSettingActivity.this, true, SkinStrings.getString("adddevice_Fail"));
                finishAndReturn();
            }
        });
    }

    /**
     * Cancels the login fallback so it cannot fire later, posts a SettingOptionEventMessageItem on
     * the default EventBus, removes this activity from ActivityStack and sets the slide-left
     * transition.
     */
    private void finishAndReturn() {
        if (userInfoTimer != null) {
            userInfoTimer.cancel();
        }
        SettingOptionEventMessageItem eventItem = new SettingOptionEventMessageItem();
        EventBus.getDefault().post(eventItem);
        ActivityStack.getInstance().remove(this);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Fallback for the asynchronous login checks: after 20 seconds with no answer it hides the
     * loading dialog and leaves with Alexa set to false. Ticks are ignored.
     */
    private CountDownTimer userInfoTimer = new CountDownTimer(20000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (AliasSettingActivity.this == null) {
                return;
            }
            AppLogger.log("MUZO-UI", "---AliasSettingActivity getUserInfotimer超时");
            WAApplication.instance.toggleLoadingDialog(AliasSettingActivity.this, false, null);
            setResult(2, new Intent().putExtra("Alexa", false));
            finishAndReturn();
        }
    };

    /**
     * Timer for direct renames of devices without MQTT support. 15 seconds after its latest
     * restart it hides the loading dialog and continues the flow. It can only be restarted while
     * the field is non-null, and continueSetup and onDestroy set it to null.
     */
    private CountDownTimer deviceNameTimer = new CountDownTimer(15000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            AppLogger.log("MUZO-UI", "---AliasSettingActivity setDeviceNameTimer超时");
            WAApplication.instance.toggleLoadingDialog(AliasSettingActivity.this, false, null);
            continueSetup();
        }
    };
}
