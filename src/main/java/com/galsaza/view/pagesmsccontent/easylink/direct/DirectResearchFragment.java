/*
 * Shows the "connecting" step of the direct-link setup and waits in the background for the chosen
 * speaker to report online. initViews fills in the texts, inserting the decoded SSID of the
 * current device model. It then starts a spinning loading icon and a polling thread, but only when
 * the application holds a last-selected device. The thread checks the device registry every 2.5
 * seconds, and when the device reports netstat 2 it records that device and posts a jump to the
 * success step on the main thread. If no success comes within about a minute of its first check,
 * it posts the failure step, and destroying the view clears the thread's running flag.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.skin.font.FontConfig;
import com.skin.font.FontManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

public class DirectResearchFragment extends EasyLinkBaseFragment {
    ImageView loadingImage;
    ImageView iconImage;
    TextView tipText;
    private View rootView = null;
    Resources resources = WAApplication.instance.getResources();
    /**
     * Bound to the main looper so the polling thread can post step changes that touch the
     * activity; messages get no handling beyond the default.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * The device being waited for, copied from the application's last device when the rotation
     * starts and read by the polling thread.
     */
    DeviceItem targetDevice = null;

    /**
     * At most one polling thread per view: startStatusThread sets this field and onDestroyView
     * clears it.
     */
    WifiStatusThread statusThread = null;
    private Activity hostActivity;
    private TextView connectingText;
    private TextView deviceNameText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated once per fragment instance; later onCreateView calls return the same tree and
        // run the whole setup again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_research_android_o, null);
        }
        hostActivity = getActivity();
        initViews();
        onDataLoaded();
        applyStyles();

        return rootView;
    }

    public void initViews() {
        connectingText = (TextView) rootView.findViewById(R.id.txt_connecting);
        deviceNameText = (TextView) rootView.findViewById(R.id.txt_label1);
        loadingImage = (ImageView) rootView.findViewById(R.id.anim_load);
        tipText = (TextView) rootView.findViewById(R.id.tv_label0);
        iconImage = (ImageView) rootView.findViewById(R.id.iv_icon);
        if (tipText != null) {
            tipText.setText(SkinStrings.get("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));

        }
        // Both navigation buttons are hidden, so this step moves on only through the polling
        // result.
        setNextVisibleOrInvisible(rootView, false);
        setPrevVisibleOrInvisible(rootView, false);
        setTitle(rootView, SkinStrings.get("adddevice_almost_done").toUpperCase());
        SkinViews.setSkinText(connectingText,SkinStrings.get("adddevice_Connecting___"),0);
        // Stays empty when no device model or SSID is known, and then "YYYY" is replaced by
        // nothing. Example: with a decoded SSID of "Home", "Home" appears where "YYYY" was.
        String ssidName = "";
        if(LinkDeviceAddActivity.currentDeviceModel!=null&&!StringUtils2.isEmpty(LinkDeviceAddActivity.currentDeviceModel.ssid))
        ssidName = SsidUtils.decodeSsid(LinkDeviceAddActivity.currentDeviceModel.ssid);
        String connet_info = SkinStrings.get("adddevice_The_speaker_is_connecting_to_network_YYYY_");
        // replace is literal, unlike replaceAll, so the SSID text is inserted as it is.
        String abody = connet_info.replace("YYYY", ssidName);

        SkinViews.setSkinText(deviceNameText,abody,0);

        // Runs last, after the texts are set, and it may also start the polling thread.
        startRotation();
    }

    public void applyStyles() {
        applyFonts();
        applyTextColors();

    }

    private void applyFonts() {
        // Fonts are swapped only when the app configuration enables them.
        if (AppConfig.fontsEnabled) {
            FontManager.getInstance().applyFont(tipText, FontConfig.getInstance().getCurrentFont());
            FontManager.getInstance().applyFont(connectingText, FontConfig.getInstance().getCurrentFont());
            FontManager.getInstance().applyFont(deviceNameText, FontConfig.getInstance().getCurrentFont());
        }
    }

    private void setLoadingIcon() {
        Drawable theme_d = SkinStrings.getDrawable(WAApplication.instance, 0, "setup_loading");
        // Tinted with the theme tint color; the icon is left unchanged if either the tinted
        // drawable or the image view is null.
        Drawable tintDrawable = SkinStrings.tint(WAApplication.instance, theme_d, ThemeColors.tintColor);

        if (tintDrawable != null&&loadingImage != null) loadingImage.setImageDrawable(tintDrawable);
    }

    private void applyTextColors() {
        if (connectingText != null) {
            connectingText.setTextColor(ThemeColors.primaryTextColor);
        }
        if (deviceNameText != null) {
            deviceNameText.setTextColor(ThemeColors.secondaryTextColor);

        }
        setLoadingIcon();
        applyTheme(rootView);
    }

    public void onDataLoaded() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void startRotation() {

        // Snapshot of the application-wide device; if there is none, neither the spinner nor the
        // polling starts and the page just shows its texts.
        this.targetDevice = WAApplication.instance.lastDevice;

        if (targetDevice == null)
            return;

        // Rotates the icon a full turn around its own center.
        RotateAnimation action = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        action.setRepeatMode(-1);
        action.setRepeatCount(Integer.MAX_VALUE);
        // One turn every 3000 ms with a linear interpolator gives a constant speed, and the very
        // large repeat count keeps it spinning while the view is shown.
        action.setDuration(3000);
        action.setInterpolator(new LinearInterpolator());
        loadingImage.startAnimation(action);

        startStatusThread();
    }


    private void startStatusThread() {
        // Only one polling thread runs at a time. It is cleared when the view is destroyed, so a
        // rebuilt view starts a new one.
        if (statusThread == null) {
            statusThread = new WifiStatusThread();
            statusThread.start();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O onDestroyView");
        // This only clears the flag, so the thread ends after its current sleep and loop check.
        // The field is nulled so a new view can start a fresh thread.
        if (statusThread != null) {
            statusThread.setRunning(false);
            statusThread = null;
        }
    }


    /**
     * Polling loop that runs off the main thread; each step change it makes goes through
     * uiHandler.
     */
    class WifiStatusThread extends Thread {
        private boolean running = true;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {

            // -1 means not yet started. It is set on the first pass that gets past the timeout
            // check, about 2.5 s after the thread starts.
            long beginTime = -1;
            while (running) {
                try {
                    // An interrupt only cuts the sleep short, and the loop carries on with its
                    // checks.
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The timeout counts from the first check and is tested only once per 2.5 s cycle.
                // Example: with beginTime at about t=2.5 s, the pass at t=62.5 s sees roughly
                // 60000 ms, which is not over the limit, so the failure step is posted on the pass
                // near t=65 s.
                if (beginTime > 0 && (System.currentTimeMillis() - beginTime) > 60*1000) {
                    // With no attached activity the thread just ends and posts nothing.
                    if(getActivity() == null) return;
                    AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread---    timeout 60s");

                    AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- finished");
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() instanceof LinkDeviceAddActivity) {
                                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                            }
                        }
                    });

                    // Returning ends the thread, so the failure step is posted once.
                    return;
                }

                // The current Wi-Fi SSID is read only for the log line below.
                String network = WAApplication.trimQuotes(WifiUtils.getWifiInfo().getSSID());

                if (beginTime < 0)
                    beginTime = System.currentTimeMillis();

                long passTime = (System.currentTimeMillis() - beginTime);
                AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- connected to wifi: " + network +"  pass " + passTime + "ms");

                // Looks up the target by uuid on every pass; a null result means the speaker is
                // not listed yet, and the loop keeps waiting.
                DeviceItem dev1 = DeviceRegistry.getInstance().findDevice(targetDevice.uuid);
                if (dev1 != null) {
                    int netStat = dev1.devStatus.netstat;
                    AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- netstat: " + netStat);
                    // netstat 2 is the only value this loop accepts as success; any other value is
                    // logged and polling continues.
                    if (netStat == 2) {
                        AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- device online success: " + dev1.ssidName + " netstat: " + netStat + "   ip:" + dev1.IP);
                        // The registry's current entry replaces the application's last device, and
                        // the activity receives it as the selected device before the success step.
                        WAApplication.instance.lastDevice = dev1;
                        Activity activity = getActivity();
                        if (activity == null) return;
                        ((LinkDeviceAddActivity) activity).setSelectedDevice(dev1);
                        // Clearing the flag ends the loop after this pass, so success is reported
                        // once.
                        running = false;
                        notifyConnectSuccess();
                    } else {
                        AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- device online success: " + dev1.ssidName + " has not connected to internet");
                    }
                } else {
                    AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- device not online, go on...");
                }
            }

            AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- finished");
        }
    }

    /**
     * Posts to the main thread. The step change happens only if the fragment is still attached to
     * a LinkDeviceAddActivity, and it follows setting that activity's static bleLinkActive flag.
     */
    private void notifyConnectSuccess() {

        uiHandler.post(new java.lang.Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                    LinkDeviceAddActivity.bleLinkActive = true;
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
                }
            }
        });

    }


}
