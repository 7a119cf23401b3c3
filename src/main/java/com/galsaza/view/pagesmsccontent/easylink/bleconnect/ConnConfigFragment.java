/*
 * Runs the wait page that sends the phone's current Wi-Fi name and stored password to a Bluetooth
 * device, then waits for the device to join the network. onResume starts the BLE hand-off once,
 * together with a 90-second timeout; the callback's onMessage cancels that timeout and starts a
 * second 90-second poll of the device registry by uuid. A found device posts message 2 three
 * seconds later for the success page, while errors, timeouts and a missing device post message 3
 * for the failure page. onStop cancels both timers and onResume restarts whichever was running,
 * with a fresh 90 seconds.
 */
package com.galsaza.view.pagesmsccontent.easylink.bleconnect;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.ble.manager.BleManager;
import com.zentalia.ble.manager.MessageListener;
import com.zentalia.statisticslibrary.StatisticManager;
import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.custom_view.RaceLamp;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.skin.SkinStrings;

import config.AppConfig;
import config.ThemeColors;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ConnConfigFragment extends BleSetupBaseFragment {
    private BleManager bleController;
    private BluetoothDevice device;
    private View rootView;

    private final String logTag = "FragBLEConnConfig ";

    private ImageView tipImage;
    private TextView tipText2;
    private TextView tipText3;
    private TextView tipText5;

    /**
     * Set by showError for codes of 0 and above and passed to the failure page. errorMessage keeps
     * its last mapped text, so a plain timeout passes whatever text, if any, was set before.
     */
    private int errorCode;
    private String errorMessage = "";

    private Timer timeoutTimer;
    private Timer deviceCheckTimer;

    private Handler handler = new Handler();

    /**
     * Read and written under lock by the success callback so that only the first success report is
     * acted on; onStatus clears it.
     */
    private boolean connecting;
    /**
     * Set once connectDevice sends its request and never cleared in this class, so a fragment
     * instance sends at most one connect request.
     */
    private boolean connectStarted = false;

    private ReentrantLock lock = new ReentrantLock();
    private WifiPasswordStore passwordProvider = null;

    /**
     * True from the moment a connect is requested until either callback answers, so a resume in
     * between does not request again.
     */
    private boolean connectPending = false;
    /**
     * These record which timer was running when onStop cancelled it, so onResume can restart it.
     */
    private boolean timeoutPaused = false;
    private boolean deviceCheckPaused = false;
    /**
     * The last ip and uuid from onMessage, kept so that a paused device check can be restarted
     * with them.
     */
    private String checkIp;
    private String checkUuid;
    Button cancelButton;

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    private MessageListener connectCallback = new MessageListener() {
        @Override
        public void onStatus(int code, String message) {
            AppLogger.logError("BLE-SETUP",logTag + "connectBLEDevice:" + code + "  " + message);
            // A failure reply ends the pending request and resets connecting, then maps the code
            // to a message before message 3 shows the failure page.
            connectPending = false;

            lock.lock();
            connecting = false;
            lock.unlock();

            showError(code);

            resultHandler.sendEmptyMessage(3);
        }

        @Override
        public void onMessage(String ip, String uuid) {

            if (AppConfig.enableStatistics)
                StatisticManager.getInstance().SetNowOptionDevice(uuid);

            AppLogger.logInfo("BLE-SETUP",logTag + "BLE Service send info successfully");
            connectPending = false;

            lock.lock();
            if (connecting) {
                lock.unlock();
                return;//防止多次触发成功连接
            } else
                connecting = true;

            lock.unlock();

            // Success swaps the hand-off timeout for the network check, which has its own
            // 90-second limit.
            cancelTimeoutTimer();

            startDeviceCheck(ip, uuid);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a LinkDeviceAddActivity, whose shared BLE manager is used here
        // for connect and disconnect.
        bleController = ((LinkDeviceAddActivity) getActivity()).getLinkManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_ble_conn_config, null);

        // initViews must run first, because setupListeners and applySkin use cancelButton,
        // tipImage and tipText2, which it looks up.
        initViews();
        setupListeners();
        setupTheme();
        bindButtons(rootView);

        return rootView;
    }

    public void initViews() {
        tipImage = (ImageView) rootView.findViewById(R.id.tip1);
        tipText2 = (TextView) rootView.findViewById(R.id.tip2);
        tipText3 = (TextView) rootView.findViewById(R.id.tip3);
        cancelButton = (Button)rootView.findViewById(R.id.btn_cancel);

        if(cancelButton!=null){
            cancelButton.setText(SkinStrings.getString("adddevice_Cancel"));
        }

        tipText5 = (TextView) rootView.findViewById(R.id.tip5);
        if (tipText5 != null)
            tipText5.setText(SkinStrings.getString("adddevice_If_you_hear_the_voice_prompt_you_for_an_error__please_go_back_and_retry_"));
        if(tipText2!=null)
            tipText2.setText(SkinStrings.getString("adddevice_Wait_for_device_to_be_connected_to_Wi_Fi____"));
        if(tipText3!=null){
            tipText3.setText(SkinStrings.getString("adddevice_Don_t_operate_the_device_during_the_Wi_Fi_setup__Please_wait_for_the_completion_of_the_set"));
        }

        setTitle(rootView, SkinStrings.getString("BLE_Please_wait").toUpperCase());
        setNextVisibleOrInvisible(rootView, false);
        setTitleVisible( rootView, true);
    }

    /**
     * connectPending stops a resume that happens while a request is still out from sending another
     * one.
     */
    private void startConnectIfIdle() {
        if (connectPending)
            return;

        connectPending = true;
        connectDevice();
    }

    public void setupListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPrevClicked();
            }
        });
    }

    public void setupTheme() {
        applyTheme(rootView);
        applySkin();
    }

    private void applySkin() {
        Drawable drawable = SkinStrings.getDrawable("deviceaddflow_connectprocess_001_an");
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tipImage.setImageDrawable(drawable);
        }

        tipText2.setTextColor(ThemeColors.accentColor);

        RaceLamp lamp4 = (RaceLamp) rootView.findViewById(R.id.tip4);
        lamp4.setColor(ThemeColors.accentColor);

        Button btn_cancel = (Button) rootView.findViewById(R.id.btn_cancel);
        drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2);
        drawable = SkinStrings.wrapDrawable(drawable);
        ColorStateList colorStateList = SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        drawable = SkinStrings.tintDrawable(drawable, colorStateList);
        btn_cancel.setBackground(drawable);
        btn_cancel.setTextColor(ThemeColors.buttonNormalColor);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The password store is recreated on each resume and must exist before startConnectIfIdle,
        // because connectDevice reads the saved password from it.
        passwordProvider = new WifiPasswordStore(getActivity());
        startConnectIfIdle();
        // A timer paused by onStop restarts with a full 90 seconds, not with the time that was
        // left.
        if (timeoutPaused) {
            timeoutPaused = false;
            startTimeoutTimer();
        }
        if (deviceCheckPaused) {
            deviceCheckPaused = false;
            // Restarting the check also sends the online-notify broadcast again with the saved ip
            // and uuid.
            startDeviceCheck(checkIp, checkUuid);
        }
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();

        // Both timers are stopped before leaving, so neither posts a result page once the user has
        // backed out.
        cancelTimeoutTimer();
        cancelDeviceCheck();

        if (bleController != null) {
            AppLogger.logInfo("BLE-SETUP", "ClickPrev bleDisconnected");
            bleController.disconnect();
        }

        if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Whether each timer was running is recorded before it is cancelled and nulled; cancelling
        // first would always record false.
        timeoutPaused = timeoutTimer != null;
        deviceCheckPaused = deviceCheckTimer != null;
        cancelTimeoutTimer();
        cancelDeviceCheck();

    }


    private void connectDevice() {
        if (device == null)
            return;

        if (connectStarted)
            return;

        connectStarted = true;

        // The formatted SSID is what gets sent, while the raw SSID is the lookup key for the saved
        // password.
        WifiInfo info = WifiUtils.getWifiInfo();
        String ssid = WifiUtils.formatSsid(info.getSSID());
        String pwd = passwordProvider.getPassword(info.getSSID());

        bleController.connectByDevice(device, ssid, pwd, connectCallback);
        // The timeout starts only after the connect request has been handed to the BLE manager.
        startTimeoutTimer();
    }

    private void showError(int code) {

        // Negative codes are ignored and leave the previous error in place. Codes 1 to 7 each pick
        // a message, while 0 or any code above 7 updates errorCode but keeps the earlier message.
        // For example, code 4 stores 4 and the wrong-password text.
        if (code < 0)
            return;

        errorCode = code;

        switch (code) {
            case 1:
                errorMessage = SkinStrings.getString("BLE_Have_not_scanned__the_specified_SSID");
                break;
            case 2:
                errorMessage = SkinStrings.getString("BLE_WIFI_connection_timeout");
                break;
            case 3:
                errorMessage = SkinStrings.getString("BLE_DHCP_timeout");
                break;
            case 4:
                errorMessage = SkinStrings.getString("BLE_The_password_you_entered_is_incorrect");
                break;
            case 5:
                errorMessage = SkinStrings.getString("BLE_Unsupported_router_encryption_protocol");
                break;
            case 6:
                errorMessage = SkinStrings.getString("BLE_Parameter_error");
                break;
            case 7:
                errorMessage = SkinStrings.getString("BLE_Other_errors");
                break;
        }

        AppLogger.logError("BLE-SETUP",logTag + "the errorCode:" + code + ", errorMessage: " + errorMessage);
    }

    private void startTimeoutTimer() {
        // Cancelling any earlier timer first keeps a single timeout running when it is restarted.
        if (timeoutTimer != null)
            timeoutTimer.cancel();

        final long startTime = System.currentTimeMillis();
        timeoutTimer = new Timer();
        // The task polls every 2 seconds from the start instead of firing once after 90 seconds.
        // The first tick that finds more than 90 000 ms elapsed cancels the timer and posts
        // message 3.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (System.currentTimeMillis() - startTime > 90 * 1000) {
                    AppLogger.logError("BLE-SETUP",logTag + "link speaker timeout!");
                    timeoutTimer.cancel();
                    // resultHandler moves the page change from the timer thread onto the thread
                    // whose looper it was created with.
                    resultHandler.sendEmptyMessage(3);//超时

                    if (AppConfig.enableStatistics)
                        StatisticManager.getInstance().ReportRecord_now("ERROR", "WiFiTimeout",null);
                }

            }
        }, 0, 2000);
    }

    private void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }


    /**
     * Saves ip and uuid for a later resume, announces them in a broadcast, then polls the device
     * registry every second after a half-second delay.
     */
    private void startDeviceCheck(final String ip, final String uuid) {
        checkIp = ip;
        checkUuid = uuid;

        AppLogger.logInfo("BLE-SETUP",logTag + "check the device after BLE, MAX time is 90s");
        Intent intent = new Intent("LOCAL_ONLINE_NOTIFY_DEVICE");
        intent.putExtra("uuid", uuid);
        intent.putExtra("ip", ip);
        getActivity().sendBroadcast(intent);

        if (deviceCheckTimer != null)
            deviceCheckTimer.cancel();

        final long startTime = System.currentTimeMillis();
        deviceCheckTimer = new Timer();
        deviceCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // After 90 seconds without the uuid appearing in the registry, the check hands
                // over to onDeviceNotFound, which shows the failure page.
                if (System.currentTimeMillis() - startTime > 90 * 1000) {
                    onDeviceNotFound();

                    if (AppConfig.enableStatistics)
                        StatisticManager.getInstance().ReportRecord_now("ERROR", "WiFiTimeout",null);

                    return;
                }

                // The device counts as set up once the registry holds an item for its uuid; that
                // item becomes the activity's selected device.
                DeviceItem temp = DeviceRegistry.getInstance().findDevice(uuid);
                if (temp != null) {

                    AppLogger.logInfo("BLE-SETUP",logTag + "BLE-setup is successful");

                    if(getActivity()==null){
                        return;
                    }

                    ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(temp);

                    if (AppConfig.enableStatistics)
                        StatisticManager.getInstance().ReportRecord_now("ERROR", "WiFiConnected",null);

                    showSuccessPage();

                }
            }
        }, 500, 1000);
    }

    private void cancelDeviceCheck() {
        if (deviceCheckTimer != null) {
            deviceCheckTimer.cancel();
            deviceCheckTimer = null;
        }
    }

    private void onDeviceNotFound() {
        AppLogger.logError("BLE-SETUP",logTag + "cannot found the speaker");
        if (getActivity() == null)
            return;

        cancelDeviceCheck();
        resultHandler.sendEmptyMessage(3);

    }

    /**
     * Cancelling the check stops further ticks, so the success message is queued only once, and
     * the page switch waits 3 seconds.
     */
    private void showSuccessPage() {
        AppLogger.logInfo("BLE-SETUP",logTag + "goto the page of success ");
        cancelDeviceCheck();
        resultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                resultHandler.sendEmptyMessage(2);

            }
        }, 3000);
    }

    /**
     * Message 2 opens the success page and message 3 the failure page, each replacing this
     * fragment. Both are dropped when the fragment is no longer attached, for example when a
     * delayed message 2 arrives after the user has left.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: // setup succeeded
                    if (getActivity() == null || isAdded() == false) {
                        return;
                    }
                    BleConnectSuccessFragment fragment = new BleConnectSuccessFragment();
                    ((LinkDeviceAddActivity)getActivity()).replaceFragment(fragment, true);
                    break;
                case 3: // BLE connect failed fragment

                    if (getActivity() == null || isAdded() == false) {
                        return;
                    }

                    // The failure page receives the device so that its retry can start over, plus
                    // the last mapped message and code, which set its tip text and pick its retry
                    // path.
                    ConnFailedFragment failedFragment = new ConnFailedFragment();
                    failedFragment.setDevice(device);
                    failedFragment.setTipMessage(errorMessage);
                    failedFragment.setErrorCode(errorCode);
                    ((LinkDeviceAddActivity)getActivity()).replaceFragment(failedFragment, true);
                    break;
                default:
                    break;
            }
        }
    };

    int counter = 0;
}
