/*
 * Hands the phone's current Wi-Fi credentials to a speaker over BLE, then waits for the speaker to
 * appear in DeviceRegistry. setDevice must be called before the screen resumes, or no connection
 * is started. onResume starts the connection once and restarts a 90-second BLE timeout. The
 * BleManager callback either records an error text and sends MSG_FAILED, or broadcasts the uuid
 * and polls the registry every second for up to 90 s. Page changes go through messageHandler,
 * which swaps in BleConnectFailedFragment or, three seconds after the device is found,
 * ConnectSuccessFragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.connect;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.ble.manager.BleManager;
import com.zentalia.ble.manager.MessageListener;
import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.skin.SkinStrings;
import config.ThemeColors;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The host must be LinkDeviceAddActivity, which supplies the BleManager and stores the found
 * device.
 */
public class ConnectingFragment extends BleLinkBaseFragment {

    TextView titleText;
    TextView subtitleText;
    ImageView iconBgView;
    ImageView iconView;

    /**
     * Taken from the activity on the first connect and reused for later disconnects.
     */
    BleManager bleLinkManager;

    private WifiPasswordStore wifiPasswordStore = null;

    /**
     * Guards applyBackground so that a later resume does not start a second connect. The callback
     * clears it when the attempt ends.
     */
    private boolean connecting = false;
    private boolean connectStarted = false;
    /**
     * Starts empty and keeps the last mapped text. An unmapped status leaves the earlier value for
     * the failure page.
     */
    private String errorMessage = "";
    private Timer timeoutTimer;
    /**
     * Set through setDevice, and also handed to every failure page this fragment creates.
     */
    BluetoothDevice bluetoothDevice;
    private Timer discoveryTimer;

    public void setDevice(BluetoothDevice device) {
        bluetoothDevice = device;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the store exists before onResume starts the connection.
        this.wifiPasswordStore = new WifiPasswordStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_blelink2_connecting, null);
        initViews();
        setupListeners();
        applyTheme();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Connects first, then restarts the timeout. Every resume restarts the 90 s window from
        // zero, even while a connection is already under way.
        applyBackground();
        initBluetoothAdapter();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen cancels both timers, so no failure page is pushed while the screen is
        // in the background; a speaker already found still brings its success page after the wait.
        ensureBleReady();
        onBluetoothEnabledResult();
    }

    MessageListener connectCallback = new MessageListener() {
        @Override
        public void onStatus(int status, String Msg) {
            // On failure the busy flag is cleared and the status mapped to text before MSG_FAILED
            // reads it. The BLE timeout is stopped so it cannot send a second failure.
            connecting = false;
            setErrorMessage(status);
            ensureBleReady();
            AppLogger.info("BLE-SETUP", "connectBLEDevice failed: " + status + ", " + Msg);
            // The callback may run off the UI thread, so the page change goes through
            // messageHandler.
            messageHandler.sendEmptyMessage(MSG_FAILED);
        }

        @Override
        public void onMessage(String ssid, String uuid) {
            AppLogger.info("BLE-SETUP", "connectBLEDevice success: " + ssid + ",  " + uuid);
            connecting = false;
            // Success stops the BLE timeout. From here the discovery timer alone decides between
            // success and failure.
            ensureBleReady();
            startDeviceDiscovery(ssid, uuid);

        }
    };

    private void applyBackground() {
        if (connecting)
            return;

        connecting = true;

        // Starts the BLE connection with the current Wi-Fi credentials.
        requestLocationPermission();
    }

    int attemptCount = 0;
    private void initBluetoothAdapter() {

        // Any previous timer is cancelled first, so at most one BLE timeout is pending.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        // set bluetooth timeout
        final long startTime = System.currentTimeMillis();
        timeoutTimer = new Timer();
        // Ticks every 2000 ms starting now. The first tick past 90 000 ms elapsed, about the 46th
        // at 92 s, cancels the timer and sends MSG_FAILED.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - startTime > 90000) {
                    AppLogger.error("BLE-SETUP", getFragmentName() + " link speaker timeout!");
                    timeoutTimer.cancel();
                    messageHandler.sendEmptyMessage(MSG_FAILED);
                }
            }
        }, 0, 2000);
    }

    private void ensureBleReady() {
        // Clearing the field lets a later initBluetoothAdapter start a fresh timer.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    private void requestLocationPermission() {

        // Without a device nothing is sent. The timeout started in onResume still runs, so the
        // failure page follows after about 92 s.
        if ((bluetoothDevice == null) || connectStarted) {
            return;
        }

        // get current ssid and password
        WifiInfo info = WifiUtils.getConnectionInfo();
        String ssid = WifiUtils.formatSsid(info.getSSID());
        // The password is looked up by the unformatted SSID, while the manager receives the
        // formatted one.
        String password = wifiPasswordStore.getPassword(info.getSSID());

        // setup ble and wifi connection
        if (this.bleLinkManager == null) {
            this.bleLinkManager = ((LinkDeviceAddActivity) getActivity()).getLinkManager();
        }
        this.bleLinkManager.connectByDevice(this.bluetoothDevice, ssid, password, this.connectCallback);
    }

    @Override
    public void initViews() {
        super.initViews();

        // get UI references
        titleText = rootView.findViewById(R.id.tv_info1);
        subtitleText = rootView.findViewById(R.id.tv_info2);
        iconBgView = rootView.findViewById(R.id.iv_icon_bg);
        iconView = rootView.findViewById(R.id.iv_icon);

        titleText.setText(SkinStrings.getString("newble_028"));
        subtitleText.setText(SkinStrings.getString("newble_029"));
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        setTextColors();
    }

    private void setTextColors() {
        if (titleText != null) {
            titleText.setTextColor(ThemeColors.fontColor);
        }
        if (subtitleText != null) {
            subtitleText.setTextColor(ThemeColors.fontColor);
        }
    }

    private void setErrorMessage(int errCode) {

        // Negative codes leave errorMessage untouched. Codes 1 to 7 map to skin strings; for
        // example, status 4 selects the incorrect-password text. Other values keep the earlier
        // text.
        if (errCode < 0) {
            return;
        }
        switch (errCode) {
            case 0x01:
                this.errorMessage = SkinStrings.getString("BLE_Have_not_scanned__the_specified_SSID");
                break;
            case 0x02:
                this.errorMessage = SkinStrings.getString("BLE_WIFI_connection_timeout");
                break;
            case 0x03:
                this.errorMessage = SkinStrings.getString("BLE_DHCP_timeout");
                break;
            case 0x04:
                this.errorMessage = SkinStrings.getString("BLE_The_password_you_entered_is_incorrect");
                break;
            case 0x05:
                this.errorMessage = SkinStrings.getString("BLE_Unsupported_router_encryption_protocol");
                break;
            case 0x06:
                this.errorMessage = SkinStrings.getString("BLE_Parameter_error");
                break;
            case 0x07:
                this.errorMessage = SkinStrings.getString("BLE_Other_errors");
                break;
            default:
                break;
        }
        AppLogger.error("BLE-SETUP", "the errorCode:" + errCode + ", errorMessage: " + this.errorMessage);
    }

    private void startDeviceDiscovery(final String ssidName, final String uuid) {

        // get device with uuid
        Intent notifyIntent = new Intent("LOCAL_ONLINE_NOTIFY_DEVICE");
        // The uuid and the ssid value are broadcast, the latter under the "ip" key. The method
        // then waits for the device to be registered.
        notifyIntent.putExtra("uuid", uuid);
        notifyIntent.putExtra("ip", ssidName);
        getActivity().sendBroadcast(notifyIntent);

        // set notify timer
        if (discoveryTimer != null) {
            discoveryTimer.cancel();
        }

        // 90 seconds timeout
        final long startTime = System.currentTimeMillis();
        discoveryTimer = new Timer();
        // The first check runs after 500 ms, then every 1000 ms. The first check past 90 000 ms,
        // about 90.5 s, reports the timeout instead of searching.
        discoveryTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (System.currentTimeMillis() - startTime > 90000) {
                    onDiscoveryTimeout();
                    return;
                }
                // The registry is searched by uuid. Once the device is found it is stored in the
                // activity, where ConnectSuccessFragment reads it as the selected device.
                DeviceItem item = DeviceRegistry.getInstance().findDevice(uuid);
                if (item != null) {
                    AppLogger.info("BLE-SETUP", "BLE-setup is successful");

                    // remember the selected device
                    ((LinkDeviceAddActivity)getActivity()).setSelectedDevice(item);

                    onConnectSucceeded();
                }
            }
        }, 500, 1000);
    }

    private void onBluetoothEnabledResult() {
        // Also called from onStop, onPrevClicked and the timeout and success paths, so the poll
        // stops whichever way the step ends.
        if (discoveryTimer != null) {
            discoveryTimer.cancel();
            discoveryTimer = null;
        }
    }

    private void onDiscoveryTimeout() {

        AppLogger.error("BLE-SETUP", "cannot found the speaker");
        if (getActivity() == null) {
            return;
        }

        onBluetoothEnabledResult();

        // go to fail page
        messageHandler.sendEmptyMessage(MSG_FAILED);
    }

    private void onConnectSucceeded() {

        AppLogger.info("BLE-SETUP", "goto the page of success ");

        onBluetoothEnabledResult();

        // wait for a while
        messageHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // goto the connect success page
                messageHandler.sendEmptyMessage(MSG_SUCCESS);
            }
        }, 3000);
    }

    /**
     * Message codes for messageHandler. The codes -1 and -2 are also handled below.
     */
    private static final int MSG_FAILED = 3;
    private static final int MSG_SUCCESS = 2;

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -2: {
                    // replace BleConnectFailedFragment with a generic BLE error
                    BleConnectFailedFragment bleErrorFragment = new BleConnectFailedFragment();
                    // Shows the fixed ble_link_error_07 text instead of the mapped errorMessage.
                    bleErrorFragment.setErrorMessage(getActivity().getString(R.string.ble_link_error_07));
                    bleErrorFragment.setBluetoothDevice(bluetoothDevice);
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(bleErrorFragment, true);
                    break;
                }

                case MSG_FAILED:
                    // Skipped when the fragment is detached, so a late timer message does not
                    // reach a missing activity.
                    if (getActivity() != null && isAdded()) {
                        // replace BleConnectFailedFragment
                        BleConnectFailedFragment blefailedFragment = new BleConnectFailedFragment();
                        blefailedFragment.setErrorMessage(errorMessage);
                        blefailedFragment.setBluetoothDevice(bluetoothDevice);
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(blefailedFragment, true);
                    }
                    break;

                case MSG_SUCCESS:
                    if (getActivity() != null && isAdded()) {
                        // The BLE link is closed before the success page replaces this one.
                        if (bleLinkManager != null) {
                            bleLinkManager.disconnect();
                        }

                        // replace with ConnectSuccessFragment
                        ConnectSuccessFragment blefailedFragment = new ConnectSuccessFragment();
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(blefailedFragment, true);
                    }
                    break;

                // just disconnect
                case -1:
                    // Only closes the BLE link; the page does not change.
                    if (bleLinkManager != null) {
                        bleLinkManager.disconnect();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();

        // Both timers are cancelled and BLE disconnected before finishing, so no later tick pushes
        // a page onto a finishing activity.
        ensureBleReady();
        onBluetoothEnabledResult();

        if (bleLinkManager != null) {
            bleLinkManager.disconnect();
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
