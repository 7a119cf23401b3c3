/*
 * Guides the user to join the speaker's own Wi-Fi and then waits for that speaker to appear in the
 * device registry. On each resume it checks the phone's Wi-Fi: when connected it shows Next, hides
 * the settings button and records the current SSID in a new lastDevice and in
 * LinkDeviceAddActivity.pendingSsid. When not connected it shows a button that opens the system
 * Wi-Fi settings. Next starts WifiPollThread, which compares registry devices against pendingSsid
 * until one matches or a 15-second budget runs out. A match moves to the connect-network step;
 * running out of time shows a failure toast.
 */
package com.galsaza.view.pagesmsccontent.easylink.linkconfig;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class WifiSettingFragment extends LinkStepBaseFragment {

    private View contentView = null;
    private Button settingsButton = null;
    private TextView instructionLine1 = null;
    private TextView instructionLine2 = null;
    private Resources resources = null;
    private Typeface font;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font is loaded once per fragment from the app's assets.
        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Book.ttf");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_new_link_dev_wifi_setting, null);
        } else {
            // On reuse the cached view is taken out of its old parent first, since a view that
            // already has a parent cannot be added again.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null)
                parent.removeView(contentView);
        }
        initViews();
        bindListeners();
        initData();
        setupListeners(contentView);
        return contentView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Checked in onResume so that coming back from the system Wi-Fi settings refreshes the
        // screen to match the phone's current network.
        if (WifiUtils.isWifiConnected()) {
            setNextButtonVisible(contentView, true);
            setNextButtonText(contentView, SkinStrings.getString("adddevice_NEXT"));
            settingsButton.setVisibility(View.INVISIBLE);
            // lastDevice is replaced with a fresh item built from the phone's own IP and SSID; the
            // poll thread later swaps it for the matching registry entry.
            WAApplication.instance.lastDevice = new DeviceItem();
            String ip = DeviceUtils.getIpAddress(getActivity());
            WAApplication.instance.lastDevice.IP = ip;
            WifiInfo wifiInfo = WifiUtils.getConnectionInfo();
            // WifiInfo.getSSID returns the name wrapped in quotes, so they are trimmed to match
            // the trimmed registry names compared in WifiPollThread.
            String ssid = WAApplication.trimQuotes(wifiInfo.getSSID());
            WAApplication.instance.lastDevice.ssidName = ssid;
            WAApplication.instance.lastDevice.Name = ssid;
            // pendingSsid is the target that WifiPollThread compares registry devices against.
            LinkDeviceAddActivity.pendingSsid = ssid;
            LinkDeviceAddActivity.pendingPassword = ssid;

        } else {
            // Without Wi-Fi, Next is hidden and the settings button shown, so the user can only go
            // to the system settings or go back.
            setNextButtonKeepSpace(contentView, false);
            settingsButton.setVisibility(View.VISIBLE);
        }
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        settingsButton = contentView.findViewById(R.id.btn_dev_wifi_setting);
        instructionLine1 = contentView.findViewById(R.id.txt_dev_setting_wifi_1);
        instructionLine2 = contentView.findViewById(R.id.txt_dev_setting_wifi_2);


        settingsButton.setText(SkinStrings.getString("adddevice_Settings"));
        // The placeholder in the localized text is filled with the SSID of the speaker model
        // chosen earlier in the flow.
        String line1 = String.format(SkinStrings.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"),
                LinkDeviceAddActivity.selectedSpeakerMode.ssid);
        instructionLine1.setText("1. " + line1);
        instructionLine2.setText("2. " + SkinStrings.getString("adddevice_Then__come_back_to_this_App_"));

        setPrevButtonText(contentView, SkinStrings.formatLabel(SkinStrings.getString("adddevice_BACK")));
        setNextButtonKeepSpace(contentView, false);

    }

    public void bindListeners() {
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings; returning from them triggers onResume, which
                // checks the connection again.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

    }

    public void initData() {
        setupExtra();
    }

    public void setupExtra() {

    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();

        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_DEVICE_CONFIG);
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
        // The loading dialog stays open until the poll thread finds the device or gives up.
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("adddevice_Please_wait") + "...");
        WifiPollThread pollThread = new WifiPollThread();
        pollThread.start();
    }

    @Override
    protected boolean isLinkActivityReady() {
        return false;
    }

    /**
     * A plain background thread, so registry checks and sleeps do not block the UI thread.
     */
    class WifiPollThread extends Thread {

        boolean finished = false;
        /**
         * It sleeps before each check. The budget of 15000 ms drops by 2000 each round, so checks
         * run at about 2, 4, through 14 seconds (seven in all, with 1000 ms left), and at about 16
         * seconds the budget is -1000 and the thread gives up.
         */
        int remainingMillis = 15 * 1000;
        int intervalMillis = 2000;

        @Override
        public void run() {
            super.run();

            while (!finished) {
                try {
                    sleep(intervalMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // An interrupted sleep is only logged, and the budget still drops, so an
                // interruption shortens the wait but does not end it.
                remainingMillis -= intervalMillis;
                if (remainingMillis > 0) {
                    // Every registry device is compared, not only masters; the first whose trimmed
                    // SSID name equals pendingSsid becomes lastDevice.
                    for (DeviceItem deviceItem : DeviceRegistry.getInstance().getAllDevices()) {
                        String trimmedSsidName = WAApplication.trimQuotes(deviceItem.ssidName);
                        String targetSsid = LinkDeviceAddActivity.pendingSsid;
                        if (trimmedSsidName.equals(targetSsid)) {
                            WAApplication.instance.lastDevice = deviceItem;
                            if (getActivity() == null) {
                                return;
                            }
                            // Gives this worker thread a Looper before calling the UI helpers;
                            // quitting before loop() lets loop() return instead of blocking, so
                            // the thread can go on to finish.
                            Looper.prepare();
                            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_SET_CONNECT_NETWORK);
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                            finished = true;
                            break;
                        }
                    }
                } else {
                    // When the budget runs out, the dialog is closed and a failure toast shown;
                    // the user stays on this screen.
                    finished = true;
                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                    String txt = SkinStrings.getString("adddevice_Fail");
                    WAApplication.instance.showToast(getActivity(), true, txt);
                    break;
                }
            }
        }
    }
}
