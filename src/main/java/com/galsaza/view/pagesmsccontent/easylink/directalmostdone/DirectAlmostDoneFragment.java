/*
 * Runs the final step of the direct link flow: a spinning loading icon is shown and, while the
 * views are built, the last-known device is told to join the chosen router network and the phone
 * is then reconnected to it. onCreateView stores the host activity, builds the views, which starts
 * the animation and the connection, then applies texts and colours. connectAp sends the network to
 * the device; on success, after 3 s on the main-thread handler, all devices are disconnected and
 * phoneConnectRouter starts a PhoneRouterConnector. Its success hands the device and password to
 * LinkDeviceAddActivity and moves it to the success step; failures move it to the failed step.
 */
package com.galsaza.view.pagesmsccontent.easylink.directalmostdone;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.action.WifiConnector;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.DeviceScanner;
import com.galsaza.utils.PhoneRouterConnector;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

import config.AppConfig;
import config.ThemeColors;

import java.util.Timer;

public class DirectAlmostDoneFragment extends BaseLinkFragment {

    private View rootView = null;
    RelativeLayout hintLayout;
    ImageView iconView;
    ImageView loadingIcon;
    private TextView labelText;
    private TextView tipText;
    private Activity activity;
    private WifiPasswordStore connectHelper;
    private DeviceScanner connectController;
    private Timer timer;

    Resources resources = WAApplication.instance.getResources();
    /**
     * Main-looper handler: the delayed steps after each connection result are posted here so they
     * run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    Runnable pendingRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    private DeviceScanner.DeviceScanListener connectListener = new DeviceScanner.DeviceScanListener() {
        @Override
        public void onConnectFailed(DeviceItem item) {
            // The flag is cleared before the activity check, so it resets even when the fragment
            // is already detached.
            LinkDeviceAddActivity.bleLinkActive = false;
            if (getActivity() == null) return;
            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
        }

        @Override
        public void onConnected(DeviceItem item) {
            if (getActivity() == null) return;
            AppLogger.log("DIRECT-LINK","FragDirectAlmostDone  connectSelfHandler  connected: " + item.ssidName);
            LinkDeviceAddActivity.bleLinkActive = false;
            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
        }

        @Override
        public void onConnectRejected(DeviceItem item) {
            AppLogger.log("DIRECT-LINK","FragDirectAlmostDone  connectSelfHandler  connectRejected");
            // As in onConnectFailed, the flag is cleared before the detached check.
            LinkDeviceAddActivity.bleLinkActive = false;
            if (getActivity() == null) return;
            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectController = new DeviceScanner(getActivity());
        connectHelper = new WifiPasswordStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_almost_done, null);
        }
        // Stored before initViews, because initViews starts connectAp and its failure callback
        // calls runOnUiThread on this field.
        activity = getActivity();
        this.initViews();
        this.bindListeners();
        this.initContent();
        return rootView;
    }

    public void initViews() {
        hintLayout = (RelativeLayout)rootView.findViewById(R.id.vrelayout_hint);
        iconView = (ImageView)rootView.findViewById(R.id.iv_icon);
        labelText = (TextView)rootView.findViewById(R.id.tv_label0);
        tipText = (TextView)rootView.findViewById(R.id.connect_tip);
        loadingIcon = (ImageView)rootView.findViewById(R.id.anim_load);

        this.setNextVisibleOrInvisible(rootView, false);
        this.setPrevVisibleOrInvisible(rootView, false);
        this.setTitle(rootView, SkinStrings.getString("adddevice_almost_done").toUpperCase());
        // Starting the animation also starts the network connection, so each onCreateView call
        // begins a new attempt.
        this.startLoadingAnimation();
    }

    public void initContent() {
        this.applyTheme();

        SkinViews.setText(labelText, SkinStrings.getString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"),0);
        SkinViews.setText(tipText, SkinStrings.getString("adddevice_Connecting___"),0);
    }

    private void applyTheme() {
        if (labelText != null) {
            labelText.setTextColor(ThemeColors.secondaryTextColor);
        }
        if (tipText != null) {
            tipText.setTextColor(ThemeColors.primaryTextColor);
        }
        setBottomBarBackground(rootView, new ColorDrawable(ThemeColors.bottomBarBackgroundColor));
        this.setTitleColor(rootView, ThemeColors.titleTextColor);
    }

    public void bindListeners() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any pending post of pendingRunnable is dropped when the page resumes.
        this.handler.removeCallbacks(this.pendingRunnable);
    }

    private void startLoadingAnimation() {
        // One full turn about the icon's centre (pivot 0.5, 0.5 of its own size) every 3000 ms;
        // the linear interpolator keeps the speed constant rather than easing at each turn.
        RotateAnimation ra = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        ra.setRepeatMode(Animation.INFINITE);
        ra.setRepeatCount(Integer.MAX_VALUE);
        ra.setDuration(3000);
        ra.setInterpolator(new LinearInterpolator());
        this.loadingIcon.startAnimation(ra);

        // The password is the one typed on the choose-network page, kept in the activity's
        // password field; the target network comes from LinkDeviceAddActivity.currentDeviceModel.
        this.connectAp(LinkDeviceAddActivity.currentDeviceModel, ((LinkDeviceAddActivity) getActivity()).password);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer only when one was assigned; otherwise the field is null and nothing
        // happens.
        if (timer != null){
            timer.cancel();
        }
    }

    private void connectAp (final ApScanItem apItem, final String password) {
        // The decoded SSID is used only for logging; the raw ApScanItem is what goes to the
        // device, and the password is masked in the log line.
        String apitemSSID = SsidUtils.decodeSsid(apItem.ssid);
        AppLogger.log("DIRECT-LINK","FragDirectAlmostDone  connectAp--- deviceName " + WAApplication.instance.lastDevice.Name
                + ", targetSSID = " + apitemSSID + ", pwd = ******");
        // WAApplication.instance.lastDevice is read for its name above and its uuid later, so it
        // must be set before this page opens.
        WifiConnector.connectAp(WAApplication.instance.lastDevice, apItem, password, new EmptyResultCallback(){
            @Override
            public void onSuccess(Object unuse) {
                super.onSuccess(unuse);
                AppLogger.log("DIRECT-LINK","FragDirectAlmostDone  ApcliConfigAction.connectAp onSuccess");
                // give the device time to switch to the router before reconnecting the phone
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Existing device connections are dropped before the phone is moved to the
                        // router; the uuid of lastDevice is passed on to PhoneRouterConnector.
                        WAApplication.disconnectAllDevices();
                        phoneConnectRouter(WAApplication.instance.lastDevice.uuid, apItem, password);
                    }
                }, 3000);
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                AppLogger.log("DIRECT-LINK","FragDirectAlmostDone  ApcliConfigAction.connectAp onFailure");
                // The step change is moved onto the UI thread because it touches the activity and
                // its views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When AppConfig.directLinkFailOnApError is off, the device error is
                        // ignored: the page keeps spinning and no step change happens.
                        if (AppConfig.directLinkFailOnApError) {
                            LinkDeviceAddActivity.bleLinkActive = false;
                            if (getActivity() == null) return;
                            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                        }
                    }
                });
            }
        });
    }

    private void phoneConnectRouter (final String uuid, final ApScanItem apItem, final String  password) {
        String apitemSSID = SsidUtils.decodeSsid(apItem.ssid);
        AppLogger.log("DIRECT-LINK","FragDirectAlmostDone  phoneConnectRouter--- apitemSSID = " + apitemSSID);
        PhoneRouterConnector.Callback connectCallBack = new PhoneRouterConnector.Callback() {
            @Override
            public void onSuccess(final DeviceItem device) {
                // Success is acted on 1000 ms later on the main handler; if by then the fragment
                // is detached or not in LinkDeviceAddActivity, the result is dropped.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.log("DIRECT-LINK","FragDirectAlmostDone  phoneConnectRouter--- onSuccess device = " + device.ssidName);
                        if (getActivity() != null && (getActivity() instanceof LinkDeviceAddActivity)) {
                            ((LinkDeviceAddActivity) getActivity()).setCurrentTag(password);
                            ((LinkDeviceAddActivity)getActivity()).setSelectedDevice(device);
                            // bleLinkActive is set to true only here; the other result paths in
                            // this file set it to false.
                            LinkDeviceAddActivity.bleLinkActive = true;
                            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
                            handler.removeCallbacks(this);
                            return;
                        }
                    }
                }, 1000);
            }

            @Override
            public void onFailed() {
                AppLogger.log("DIRECT-LINK","FragDirectAlmostDone  phoneConnectRouter--- onFailed");
                // Posted with no delay so the step change runs on the UI thread; a detached
                // fragment drops the result.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                    }
                });
            }
        };
        // Runs with the application context rather than the activity, and gets the decoded SSID as
        // the network name.
        new PhoneRouterConnector(WAApplication.instance, uuid, apitemSSID, password, connectCallBack).start();
    }

}
