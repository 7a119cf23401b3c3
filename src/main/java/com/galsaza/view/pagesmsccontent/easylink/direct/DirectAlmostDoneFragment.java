/*
 * Shows the connecting screen of the direct setup flow and checks that the device ends up online.
 * On first view creation it spins a loading image and asks WifiConnector to connect the device
 * from WAApplication.lastDevice to the network held in LinkDeviceAddActivity.currentDeviceModel,
 * using the activity's password. If that succeeds, a WifiStatusThread polls about every 2.5
 * seconds. Each pass looks the device up in DeviceRegistry, treats netstat 2 as online and
 * otherwise requests fresh properties, and also checks that the phone is still seen on the target
 * SSID. Results reach the UI through onConnectSuccess or onConnectFailed, which post to a
 * main-looper handler and move the activity to the success or failed step. onDestroyView stops the
 * thread.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.skin.font.FontConfig;
import com.skin.font.FontManager;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.WifiConnector;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.statistics.StatisticsReporter;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.concurrent.TimeUnit;

import config.AppConfig;
import config.ThemeColors;

/**
 * 直连方式(android o 适配版本)，配置设备到--连接设备中
 */
public class DirectAlmostDoneFragment extends EasyLinkBaseFragment {
    /**
     * Captured when the view is first created. connectAp's failure callback uses it to run its
     * work on the UI thread.
     */
    private Activity activity;
    TextView hintText;
    ImageView iconImage;
    ImageView loadingImage;
    private TextView connectingText;
    private TextView labelText;

    private View rootView = null;

    /**
     * A main-looper handler with no message handling of its own. It is used only to post the
     * success and failure runnables, so they run on the UI thread even when WifiStatusThread
     * triggers them.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Taken from WAApplication.lastDevice in startLoadingSpin. connectAp, the status thread and
     * both outcome methods read it without checks; they are reached only after startLoadingSpin
     * has found it non-null.
     */
    DeviceItem deviceItem = null;
    /**
     * Created at most once, on the first successful connectAp callback. onDestroyView only clears
     * its running flag.
     */
    WifiStatusThread wifiStatusThread = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, styling and the connect attempt are set up only on first inflation. A recreated
        // view reuses rootView without starting another connection.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_almost_done_android_o, null);
            activity = getActivity();

            initViews();
            loadModels();

            applyStyle();

        }
        return rootView;
    }

    public void initViews() {
        connectingText = (TextView) rootView.findViewById(R.id.txt_connecting);
        labelText = (TextView) rootView.findViewById(R.id.txt_label1);
        loadingImage = (ImageView) rootView.findViewById(R.id.anim_load);
        iconImage = (ImageView) rootView.findViewById(R.id.iv_icon);

        // 提示保持路由器、手机和设备彼此靠近
        hintText = (TextView) rootView.findViewById(R.id.tv_label0);
        if (hintText != null) {
            hintText.setText(SkinStrings.getString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
        }

        setPrevVisibleOrInvisible(rootView, false);
        setNextVisibleOrInvisible(rootView, false);

        setTitle(rootView, SkinStrings.getString("adddevice_CONNECTING"));

        SkinViews.setSkinText(connectingText, SkinStrings.getString("adddevice_Connecting___"), 0);

        // Without a stored network, the name stays empty and the placeholder below is replaced by
        // nothing.
        String deviceName = "";
        if (LinkDeviceAddActivity.currentDeviceModel != null) {
            deviceName = SsidUtils.decodeSsid(LinkDeviceAddActivity.currentDeviceModel.ssid);
        }
        String temp = SkinStrings.getString("adddevice_The_speaker_is_connecting_to_network_YYYY_");
        // The localized template's YYYY placeholder is replaced with the decoded network name. For
        // example, an ssid that decodes to HomeNet yields a label naming HomeNet.
        temp = temp.replace("YYYY", deviceName);
        SkinViews.setSkinText(labelText, temp, 0);

        // Also starts the connection attempt, so it must come after all the views above are found.
        startLoadingSpin();
    }

    public void applyStyle() {
        applyFonts();
        applyColors();

    }


    private void applyFonts() {
        // Custom fonts are applied only when the app-wide flag is on; otherwise the layout fonts
        // stay.
        if (AppConfig.customFontEnabled) {
            FontManager.getInstance().setTypeface(hintText, FontConfig.getInstance().getDefaultFont());
            FontManager.getInstance().setTypeface(connectingText, FontConfig.getInstance().getDefaultFont());
            FontManager.getInstance().setTypeface(labelText, FontConfig.getInstance().getDefaultFont());
        }
    }

    private void setLoadingImage() {
        Drawable image = SkinStrings.loadDrawable(WAApplication.instance, 0, "setup_loading");
        Drawable drawable = SkinStrings.tintDrawableWithColor(WAApplication.instance, image, ThemeColors.loadingIconColor);
        // If the loaded or tinted drawable, or the view, is missing, the view keeps whatever image
        // the layout gave it.
        if (drawable != null && loadingImage != null)
            loadingImage.setImageDrawable(drawable);
    }

    private void applyColors() {
        if (connectingText != null) {
            connectingText.setTextColor(ThemeColors.textColorPrimary);
        }

        if (labelText != null) {
            labelText.setTextColor(ThemeColors.textColorSecondary);
        }

        setLoadingImage();

        stopAnimTip(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Without a last device nothing spins and no connection is attempted, so the screen stays on
     * its connecting text.
     */
    private void startLoadingSpin() {

        deviceItem = WAApplication.instance.lastDevice;
        if (deviceItem == null) {
            return;
        }
        // Rotates the image through a full turn around its own centre.
        RotateAnimation animation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatMode(-1);
        // Integer.MAX_VALUE repeats of a 3000 ms linear turn keep the image spinning at one turn
        // every three seconds for as long as the screen is shown.
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setDuration(3000);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);

        // Casts the host to LinkDeviceAddActivity to read its password field. The connection
        // starts before the animation does.
        connectAp(LinkDeviceAddActivity.currentDeviceModel, ((LinkDeviceAddActivity) getActivity()).password);

        loadingImage.startAnimation(animation);
    }

    /**
     * 连接AP
     *
     * @param newApScanModel 新的设备模型
     * @param pwd            密码
     */
    private void connectAp(ApScanItem newApScanModel, String pwd) {
        // 获取传过来的值
        String targetSSID = SsidUtils.decodeSsid(newApScanModel.ssid);

        // The password is masked in the log line.
        AppLogger.INSTANCE.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  connectAp--- deviceName " + deviceItem.Name + ", tartgetSSID = " + targetSSID + ", pwd = ******");

        WifiConnector.connectAp(deviceItem, newApScanModel, pwd, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                AppLogger.INSTANCE.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  ApcliConfigAction.connectAp onSuccess");

                // Prevents a second polling thread if onSuccess fires more than once.
                if (wifiStatusThread == null) {
                    wifiStatusThread = new WifiStatusThread();
                    wifiStatusThread.start();
                }
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);

                if (error != null)
                    AppLogger.INSTANCE.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  ApcliConfigAction.connectAp onFailure: " + error.getLocalizedMessage());

                // Clears the stored network before the failure is reported.
                LinkDeviceAddActivity.currentDeviceModel = null;

                // The flag reset and the switch to the failure step run on the UI thread through
                // the captured activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinkDeviceAddActivity.bleLinkActive = false;
                        onConnectFailed();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger.INSTANCE.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O onDestroyView");
        // Only signals the thread. It sees the flag at its next loop check, up to one 2.5 s sleep
        // later.
        if (wifiStatusThread != null) {
            wifiStatusThread.setRunning(false);
        }
    }

    private void onConnectSuccess() {
        // The 1 ms delay still queues the step change on the main thread, which is needed because
        // WifiStatusThread calls this method. The attachment check runs inside the runnable, so a
        // fragment detached in between skips both navigation and statistics.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null
                        && getActivity() instanceof LinkDeviceAddActivity) {
                    LinkDeviceAddActivity.bleLinkActive = true;
                    LinkDeviceAddActivity linkActivity = (LinkDeviceAddActivity) getActivity();
                    linkActivity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);

                    // The success path passes 1 for this uuid; onConnectFailed passes 0.
                    StatisticsReporter.getInstance().reportSetupDevice(deviceItem.uuid, 1);
                }
            }
        }, 1);
    }

    /**
     * Reached both from the UI thread and from the status thread; the step change is posted to the
     * main thread and skipped once the fragment is no longer attached.
     */
    private void onConnectFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof LinkDeviceAddActivity) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                }

                // The failure report is sent even when the host is no longer
                // LinkDeviceAddActivity, unlike the step change above.
                StatisticsReporter.getInstance().reportSetupDevice(deviceItem.uuid, 0);
            }
        });
    }

    public void loadModels() {
    }

    // 检测目前手机连接theSSID
    class WifiStatusThread extends Thread {
        /**
         * The longest time the phone may go without being seen on the target SSID, measured from
         * phoneConnectedTimeMS.
         */
        private final int networkTimeoutMs = 20 * 1000;
        /**
         * The overall online limit, measured from startHasNetworkMs, which is set on the first
         * loop pass.
         */
        private final int onlineTimeoutMs = 60 * 1000;

        /**
         * Cleared by setRunning from onDestroyView, and by the loop itself on success or when the
         * activity is gone.
         */
        private boolean running = true;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            // -1 means no pass has run yet; the first pass replaces it with its current time.
            long startHasNetworkMs = -1;
            // Starts at thread start, so the phone has 20 s from here to be seen on the target
            // SSID.
            long phoneConnectedTimeMS = System.currentTimeMillis();

            ApScanItem currentDeviceModel = LinkDeviceAddActivity.currentDeviceModel;
            if (currentDeviceModel == null) {
                AppLogger.INSTANCE.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread---    LinkDeviceAddActivity.apScanItem == null,  return.");
                // Fails at once when no network is stored, before any device is disconnected.
                onConnectFailed();
                return;
            }

            String targetSSID = SsidUtils.decodeSsid(currentDeviceModel.ssid);

            WAApplication.disconnectAllDevices();

            try {
                // This 2.5 s pause plus the 2.5 s at the top of each pass gives about 5 s before
                // the first check.
                Thread.sleep(2500);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }

            while (running) {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }

                // Worked example: the first pass sets startHasNetworkMs at about 5 s, so this
                // limit would fail the setup on the first pass after about 65 s. That happens only
                // if success or the 20 s phone check has not ended the loop sooner.
                if (startHasNetworkMs > 0 && System.currentTimeMillis() - startHasNetworkMs > onlineTimeoutMs) {
                    AppLogger.INSTANCE.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread---    timeout " + TimeUnit.MILLISECONDS.toSeconds(onlineTimeoutMs) + "s");
                    AppLogger.INSTANCE.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- finished");
                    // When the activity is gone, the thread exits without reporting failure.
                    if (getActivity() == null) {
                        return;
                    }
                    //超时
                    onConnectFailed();
                    return;
                }

                // The phone's current SSID with its surrounding quotes removed, compared with
                // targetSSID further down.
                String wifiSsid = WAApplication.trimQuotes(WifiUtils.getConnectionInfo().getSSID());

                if (startHasNetworkMs < 0) {
                    startHasNetworkMs = System.currentTimeMillis();
                }
                AppLogger.INSTANCE.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- connected to wifi: " + wifiSsid + "  pass " + (System.currentTimeMillis() - startHasNetworkMs) + "ms. Find: " + deviceItem.ssidName);

                // A detached fragment ends polling silently. This breaks rather than returns, so
                // the final log still runs.
                if (getActivity() == null) {
                    running = false;
                    break;
                }

                // The device is looked up by uuid on every pass. A null result means it is not
                // registered yet, and polling goes on.
                DeviceItem targetDevice = DeviceRegistry.getInstance().findDevice(deviceItem.uuid);
                if (targetDevice != null) {
                    int netstat = targetDevice.devStatus.netstat;
                    AppLogger.INSTANCE.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- netstat: " + netstat + " ip: " + targetDevice.IP);
                    // netstat 2 is the success condition. Any other value triggers a property
                    // refresh whose effect can only show on a later pass.
                    if (netstat == 2) {
                        //设备与路由器已经连接，并且外网可通
                        AppLogger.INSTANCE.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- device online success: " + targetDevice.ssidName + " netstat: " + netstat + "   ip:" + targetDevice.IP);

                        // The registry entry becomes lastDevice and the activity's selected device
                        // before onConnectSuccess moves to the success step.
                        WAApplication.instance.lastDevice = targetDevice;
                        if (getActivity() != null) {
                            LinkDeviceAddActivity linkActivity = (LinkDeviceAddActivity) getActivity();
                            linkActivity.setSelectedDevice(targetDevice);
                        }
                        running = false;
                        onConnectSuccess();
                        break;
                    } else {
                        //设备与路由器已经连接，但是不能连接外网
                        AppLogger.INSTANCE.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- device online success: " + targetDevice.ssidName + " has not connected to internet");

                        // The request is not awaited. The loop goes straight on to the SSID check
                        // and the next sleep, and a later pass reads netstat again from the
                        // registry.
                        DeviceCommands.fetchDeviceProperty(targetDevice, new DeviceCommands.PropertyCallback() {
                            @Override
                            public void onResult(String ip, DeviceProperty property) {
                                if (property != null) {
                                    //刷新成功
                                    AppLogger.INSTANCE.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- requestDeviceProperty onSuccess netstat:" + property.netstat);
                                    // Only a non-null property replaces the stored status.
                                    targetDevice.devStatus = property;
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                if (error != null)
                                    AppLogger.INSTANCE.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- requestDeviceProperty onFailed: " + error.getLocalizedMessage());
                            }
                        });
                    }
                } else {
                    //设备与路由器未连接
                    AppLogger.INSTANCE.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- device not online, go on...");
                }

                AppLogger.INSTANCE.log("DIRECT-LINK", "\u76f4\u8fde\u7f51\u7edc\u65f6 targetSSID:" + targetSSID + ",\u5f53\u524d\u7f51\u7edc:" + wifiSsid);
                // Every pass that sees the phone on the target SSID resets the 20 s timer. For
                // example, if it was seen at 5 s and then not again, failure comes on the first
                // pass at or after 25 s.
                if (targetSSID.equals(wifiSsid)) {
                    AppLogger.INSTANCE.log("DIRECT-LINK", "\u76f4\u8fde\u914d\u7f51\u7f51\u7edc\u5728\u540c\u4e00\u4e2a\u7f51\u7edc\u4e0b");
                    phoneConnectedTimeMS = System.currentTimeMillis();
                }

                if (System.currentTimeMillis() - phoneConnectedTimeMS >= networkTimeoutMs) {
                    AppLogger.INSTANCE.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- phone not connected to " + targetSSID + " after " + TimeUnit.MILLISECONDS.toSeconds(networkTimeoutMs) + "s, go to failure page.");
                    onConnectFailed();
                    return;
                } else {
                    AppLogger.INSTANCE.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O \u68c0\u67e5\u65f6\u95f4\u4e00\u76f4\u5c0f\u4e8e20s..");
                }
            }

            // Reached only through a break (success or a detached activity) or when running turned
            // false. The timeout and phone-check paths return before this line.
            AppLogger.INSTANCE.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- finished");
        }
    }

}
