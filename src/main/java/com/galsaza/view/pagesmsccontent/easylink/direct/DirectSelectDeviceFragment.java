/*
 * Guides the user onto a speaker's own Wi-Fi network during the add-device flow, then waits for
 * that speaker to appear in DeviceRegistry before moving the host LinkDeviceAddActivity to its
 * choose-network step. Each resume first runs the location gate in refreshGpsState, then calls
 * connectDirectSpeaker at once or polls with ConnectTimeoutThread. connectDirectSpeaker records
 * the current SSID in static fields of LinkDeviceAddActivity and in WAApplication.lastDevice, then
 * starts DeviceSearchThread, which matches registry items against that SSID. Static flags of
 * LinkDeviceAddActivity (deviceSearchDone, fromLinkLoader, alexaMode, selectedSpeakerMode) steer
 * the texts, the hint image and back navigation. The paused field tells a first resume apart from
 * a return from the Settings screens.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.font.FontConfig;
import com.skin.font.FontManager;
import com.galsaza.action.log.FeedbackUploader;
import com.galsaza.action.log.LogCache;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.LogUtils2;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.AppConfig;
import config.ThemeColors;

import java.util.Iterator;
import java.util.List;

public class DirectSelectDeviceFragment extends EasyLinkBaseFragment {

    /**
     * Application resources, fetched on every onCreateView and read later by the layout listeners
     * to size the SSID hint text.
     */
    private Resources resources;
    /**
     * Kept across view recreation, so the inflate, lookup, listener and style steps in
     * onCreateView run once per fragment instance.
     */
    private View rootView = null;
    View viewNum1;
    View viewNum2;
    TextView labelOne;
    TextView labelTwo;
    ImageView hintImage;

    private View selectLayout;
    private View gpsLayout;
    private Button wifiSettingsButton = null;
    private Button gpsButton = null;
    private TextView gpsHintText = null;
    private TextView helpText;
    private Button cancelButton;

    Button connHelpButton = null;

    /**
     * Set in onPause and cleared in onDestroyView, so onResume can tell a return from the Settings
     * screens (true) from the first showing of this view (false).
     */
    boolean paused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the cached rootView when it already exists, so a fragment restored from the back
     * stack keeps its views and listeners. The order matters: loadModels fills the view fields
     * that bindClickListeners, bindButtons and setupStyle then use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resources = WAApplication.instance.getResources();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_select_device_android_o, null);
            loadModels();
            bindClickListeners();
            bindButtons(rootView);
            setupStyle();
        }
        return rootView;
    }

    /**
     * Decides on each resume whether to go ahead with the speaker now, poll for it, or just show
     * the GPS prompt. Example: after coming back from Wi-Fi settings with GPS on but not yet on
     * the speaker's network, paused is true and ConnectTimeoutThread starts polling. On the very
     * first resume in the same state, nothing happens until the user leaves and returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Called before any branch, so the GPS or select layout and the page title are refreshed
        // even when no connection attempt follows.
        boolean gpsEnabled = refreshGpsState();
        AppLogger.log("DIRECT-LINK"," FragDirectSelectDevice_Android_O  direct link started, currNetwork: " + WAApplication.trimQuotes(WifiUtils.getWifiInfo().getSSID())
        + " API level: "+ Build.VERSION.SDK_INT+ " gpsEnable: "+gpsEnabled);

        // A directly connected speaker wins over the GPS check, so this path runs even when
        // location is off.
        if (WifiUtils.isDirectSpeakerConnected()) {
            AppLogger.log("DIRECT-LINK"," FragDirectSelectDevice_Android_O  is direct speaker");
            connectDirectSpeaker();
        } else if (gpsEnabled) {
            // Only a resume after a pause starts the polling thread; on the first resume the user
            // has not yet had a chance to switch networks.
            if (paused) {
                if (WifiUtils.isSpeakerWifiConnected()) {
                    connectDirectSpeaker();
                } else {
                    new ConnectTimeoutThread().start();
                }
            } else {
                if (WifiUtils.isSpeakerWifiConnected()) {
                    connectDirectSpeaker();
                }
            }
        } else {
            AppLogger.log("DIRECT-LINK"," FragDirectSelectDevice_Android_O  GPS location is off");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        paused = false;
    }

    /**
     * Treats the network the phone is on now as the speaker's network. It stores a fresh
     * DeviceItem as lastDevice with the phone-side IP from DeviceUtils and the current SSID as
     * both name and ssidName. It then starts the registry search through onNextClicked and shows a
     * "connected to" toast.
     */
    private void connectDirectSpeaker() {
        AppLogger.log("DIRECT-LINK", getFragmentName() + " is direct speaker");
        String currSSID = WAApplication.trimQuotes(WifiUtils.getWifiInfo().getSSID());
        WAApplication.instance.lastDevice = new DeviceItem();
        String currentDeviceIP = DeviceUtils.getIpAddress(getActivity());
        WAApplication.instance.lastDevice.IP = currentDeviceIP;
        WAApplication.instance.lastDevice.ssidName = currSSID;
        WAApplication.instance.lastDevice.Name = currSSID;
        // pendingSsid is the key DeviceSearchThread compares against each registry item's
        // quote-trimmed ssidName.
        LinkDeviceAddActivity.pendingSsid = currSSID;
        LinkDeviceAddActivity.pendingPassword = currSSID;
        onNextClicked();
        String message = SkinStrings.getString("devicelist_Connected_to") + " " + currSSID;
        WAApplication.instance.showToast(getActivity(), true, message);

        // alexaMode is cleared before the upload starts, so the firmware log is requested at most
        // once per time the flag is set, even if this method runs again.
        if(LinkDeviceAddActivity.alexaMode){
            AppLogger.log("DEVICE-OPRATION"," FragDirectSelectDevice_Android_O get firmware log start.");
            LinkDeviceAddActivity.alexaMode = false;
            if (AppConfig.firmwareLogEnabled) {
                uploadFirmwareLog();
            }
        }
    }

    /**
     * Lets showConnectNewDevicePrompt drop its first call, so the first timeout or multi-device
     * result in this fragment's life shows no toast; later calls do.
     */
    private boolean firstShow = true;
    private void showConnectNewDevicePrompt(){
        if(firstShow){
            firstShow = false;
            return;
        }
        String message = SkinStrings.getString("adddevice_Please_connect_your_new_")+addDeviceTitle;
        WAApplication.instance.showToast(getActivity(), true, message);
    }

    /**
     * Requests firmware logs for every device LogUtils2 reports, then chains uploadNetworkFailLog
     * from both callbacks, so the network-fail feedback is sent whether or not the firmware
     * download succeeded.
     */
    private void uploadFirmwareLog(){
        List<DeviceInfoParam> deviceInfoList = LogUtils2.getAllDevices();
        FeedbackUploader.getInstance().downloadFirmwareLogs(deviceInfoList, new FeedbackUploader.FeedbackCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                uploadNetworkFailLog();
            }

            @Override
            public void onFailure(Exception e) {
                uploadNetworkFailLog();
            }
        });
    }

    /**
     * Sends a feedback item marked as a direct-link network failure with the log directory
     * attached, using the app short name with all spaces removed.
     */
    private void uploadNetworkFailLog(){

        String appname = WAApplication.instance.getAppShortName().replaceAll(" ","");
        final LogInfoItem logItem = new LogInfoItem();
        logItem.feedback_type = "Direct NetworkFail";
        logItem.appName = appname;
        logItem.subject = "";
        logItem.email = "";
        logItem.desc = "";
        logItem.issueType = "direct_networkFail";
        logItem.filePath = LogUtils2.logsDir;

        FeedbackUploader.getInstance().sendFeedback(logItem, new FeedbackUploader.FeedbackCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                if(result != null) {
                    AppLogger.log("FEEDBACK", " FragDirectSelectDevice_Android_O On background uploadLogs onSuccess: " + result.message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed send is kept in LogCache, so the item outlives this attempt instead of
                // being lost.
                LogCache.getInstance().save(logItem);
                if (e != null) {
                    AppLogger.log("FEEDBACK", " FragDirectSelectDevice_Android_O On background uploadLogs onFailure: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Looks up every view by id, fills all texts from SkinStrings, picks the hint image, and sets
     * the title and the prev/next buttons. Buttons checked for null here may be absent from the
     * layout. wifiSettingsButton, helpText, labelOne, labelTwo and hintImage are used without a
     * check, so the layout must provide them.
     */
    public void loadModels() {
        viewNum1 = rootView.findViewById(R.id.txt_num1);
        viewNum2 = rootView.findViewById(R.id.txt_num2);
        labelOne = (TextView) rootView.findViewById(R.id.txt_lable1);
        labelTwo = (TextView) rootView.findViewById(R.id.txt_lable2);
        hintImage = (ImageView) rootView.findViewById(R.id.vimg_ssid_hint);
        wifiSettingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_setup);
        helpText = (TextView) rootView.findViewById(R.id.txt_help);
        selectLayout = rootView.findViewById(R.id.ll_select);
        gpsLayout = rootView.findViewById(R.id.rl_gps);
        gpsButton = (Button) rootView.findViewById(R.id.btn_gps);
        gpsHintText = (TextView) rootView.findViewById(R.id.tv_gps_hint);
        connHelpButton = (Button)rootView.findViewById(R.id.btn_conn_help);
        // The help button is forced visible and gets a skin drawable on its right side. The bounds
        // must be set by hand because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // draws nothing without them.
        if (connHelpButton != null) {
            connHelpButton.setVisibility(View.VISIBLE);
            Drawable d = SkinStrings.getDrawable("deviceaddflow_directlyconnecttips_help_02");
            if (d != null) {
                d.setBounds(0, // left
                        0, // top
                        d.getMinimumWidth(), // right
                        d.getMinimumHeight() // bottom
                );
                connHelpButton.setCompoundDrawables(null, null, d, null);
            }
        }

        String s1 = SkinStrings.getString("adddevice_Could_not_find_Zentalia_XXXX_");
        // After a finished device search the "could not find" help link is hidden. Otherwise it is
        // shown with the brand word in the skin text replaced by deviceNameHeader.
        if (LinkDeviceAddActivity.deviceSearchDone) {
            helpText.setVisibility(View.INVISIBLE);
        } else {
            helpText.setVisibility(View.VISIBLE);
            helpText.setText(s1.replaceAll("Zentalia", deviceNameHeader));
        }
        helpText.setTextColor(ThemeColors.dividerColor);

        wifiSettingsButton.setText(SkinStrings.getString("adddevice_Settings"));
        if (cancelButton != null)
            cancelButton.setText(SkinStrings.getString("adddevice_Cancel_setup"));
        if (gpsButton != null)
            gpsButton.setText(SkinStrings.getString("adddevice_Settings"));
        if(gpsHintText!=null)
            gpsHintText.setText(SkinStrings.getString("adddevice_Please_turn_on_GPS_in_your_phone_settings_first__then_return_to_this_app_"));
        String labelOneRep = String.format(goToWifiHint, deviceNameHeader);
        // labelOne is formatted from goToWifiHint with a name chosen in this order: the selected
        // speaker mode's strContext if non-blank, else the Device_name_header skin string, and
        // deviceNameHeader when no search has finished yet.
        if (LinkDeviceAddActivity.deviceSearchDone) {
            if (LinkDeviceAddActivity.selectedSpeakerMode != null && !StringUtils2.isBlank(LinkDeviceAddActivity.selectedSpeakerMode.strContext)) {
                String repstr = String.format(goToWifiHint, LinkDeviceAddActivity.selectedSpeakerMode.strContext);
                labelOne.setText(repstr);
            } else {
                String repstr = String.format(goToWifiHint, SkinStrings.getString("Device_name_header"));
                labelOne.setText(repstr);
            }
        } else {
            labelOne.setText(labelOneRep);
        }

        labelTwo.setText(SkinStrings.getString("adddevice_Then__come_back_to_this_App_"));
        // A finished search forces the bundled hint image with the speaker-mode name; otherwise
        // loadHintImage may use a skin image instead.
        if (LinkDeviceAddActivity.deviceSearchDone)
            setHintImageWithLayout();
        else
            loadHintImage();

        setTitle(rootView, SkinStrings.getString("adddevice_setup").toUpperCase());
        // Next is hidden because progress comes from the network change, not a button. Prev is
        // shown unless the flow came from the link loader without the direct device list; this
        // matches the branches in onPrevClicked.
        setNextVisibleOrInvisible(rootView, false);
        setPrevVisibleOrInvisible(rootView, false);
        if(AppConfig.useDirectDeviceList) {
            setPrevVisibleOrInvisible(rootView, true);
        }else if(LinkDeviceAddActivity.fromLinkLoader){
            setPrevVisibleOrInvisible(rootView, false);
        }else{
            setPrevVisibleOrInvisible(rootView, true);
        }
    }

    /**
     * Shows the bundled hint drawable and, once the first layout pass gives the image view a real
     * size, places and fills the SSID label over it. The listener removes itself, so the placement
     * runs once.
     */
    private void setHintImageWithLayout() {
        ImageView viewImg = hintImage;
        viewImg.setImageResource(R.drawable.deviceaddflow_directlyconnecthint);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ImageView viewImg = hintImage;
                int imgViewH = viewImg.getHeight();
                int imgViewW = viewImg.getWidth();
                Drawable imgDwb = viewImg.getDrawable();

                int drawayleH = imgDwb.getIntrinsicHeight();
                int drawayleW = imgDwb.getIntrinsicWidth();

                // Position the SSID hint text over the hint image, relative to the drawable's intrinsic size
                float pX_TextView_H = 0.11824f * drawayleH;
                float pX_TextView_Top = 0.24324f * drawayleH;

                // Centering slack is added only when the view is larger than the drawable.
                // Example: drawable 200 high in a 301-high view gives top = 48.648 + (101 / 2 = 50
                // by integer division) = 98.648, stored as 98. The height is 0.11824 × 200 =
                // 23.648, stored as 23.
                if (imgViewH > drawayleH) {
                    pX_TextView_Top += (imgViewH - drawayleH) / 2;
                }


                float pX_TextView_Right = 0.0669f * drawayleW;
                // The same centering rule on the horizontal axis. Example: drawable 300 wide in a
                // 400-wide view gives right margin = 20.07 + 50 = 70.07, stored as 70.
                if (imgViewW > drawayleW) {
                    pX_TextView_Right += (imgViewW - drawayleW) / 2;
                }

                TextView mTextView = (TextView) rootView.findViewById(R.id.tvt_ssid_hint);
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mTextView.getLayoutParams();
                lParams.width = resources.getDimensionPixelSize(R.dimen.width_80);
                lParams.height = (int) pX_TextView_H;
                lParams.topMargin = (int) pX_TextView_Top;
                lParams.rightMargin = (int) pX_TextView_Right;
                mTextView.setLayoutParams(lParams);
                // The label reads the speaker-mode name or Device_name_header followed by "_XXXX",
                // the same name choice loadModels uses for labelOne.
                if (LinkDeviceAddActivity.selectedSpeakerMode != null && !StringUtils2.isBlank(LinkDeviceAddActivity.selectedSpeakerMode.strContext)) {
                    mTextView.setText(LinkDeviceAddActivity.selectedSpeakerMode.strContext + "_" + "XXXX");
                } else {
                    mTextView.setText(SkinStrings.getString("Device_name_header") + "_" + "XXXX");
                }
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });

    }

    /**
     * Uses the skin's directConnectHint image as it stands when the skin has one, with no label
     * placement. Otherwise it falls back to the bundled drawable and positions the label with the
     * same one-shot layout math as setHintImageWithLayout, naming it with deviceNameHeader.
     */
    private void loadHintImage() {
        if (SkinStrings.hasDrawable(directConnectHint)) {
            Drawable drawableBT = SkinStrings.loadDrawable(WAApplication.instance, 0, directConnectHint);
            hintImage.setImageDrawable(drawableBT);
        } else {
            ImageView viewImg = hintImage;
            viewImg.setImageResource(R.drawable.deviceaddflow_directlyconnecthint);
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ImageView viewImg = hintImage;
                    int imgViewH = viewImg.getHeight();
                    int imgViewW = viewImg.getWidth();
                    Drawable imgDwb = viewImg.getDrawable();

                    int drawayleH = imgDwb.getIntrinsicHeight();
                    int drawayleW = imgDwb.getIntrinsicWidth();

                    // Position the SSID hint text over the hint image, relative to the drawable's intrinsic size
                    float pX_TextView_H = 0.11824f * drawayleH;
                    float pX_TextView_Top = 0.24324f * drawayleH;

                    if (imgViewH > drawayleH) {
                        pX_TextView_Top += (imgViewH - drawayleH) / 2;
                    }


                    float pX_TextView_Right = 0.0669f * drawayleW;
                    if (imgViewW > drawayleW) {
                        pX_TextView_Right += (imgViewW - drawayleW) / 2;
                    }

                    TextView mTextView = (TextView) rootView.findViewById(R.id.tvt_ssid_hint);
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mTextView.getLayoutParams();
                    lParams.width = resources.getDimensionPixelSize(R.dimen.width_80);
                    lParams.height = (int) pX_TextView_H;
                    lParams.topMargin = (int) pX_TextView_Top;
                    lParams.rightMargin = (int) pX_TextView_Right;
                    mTextView.setLayoutParams(lParams);
                    mTextView.setText(deviceNameHeader + "_" + "XXXX");
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }
            });
        }
    }

    @Override
    protected boolean shouldTranslateHeader(){
        return false;
    }

    /**
     * Wires each button. The connection-help button and the help text push helper fragments onto
     * the vlink_add_frame container. The two Settings buttons open the system Wi-Fi and location
     * screens, and returning from them triggers onResume with paused set.
     */
    public void bindClickListeners() {
        if (connHelpButton != null) {
            connHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WifiConnectHelperFragment fragment = new WifiConnectHelperFragment();
                    FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, fragment, true);
                }
            });
        }
        wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
        if (gpsButton != null) {
            gpsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only pops this page when a device search already finished, and ends
                    // the whole setup otherwise.
                    if (LinkDeviceAddActivity.deviceSearchDone) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        cancelSetup();
                    }
                }
            });
        }
        if (helpText != null) {
            helpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DirectSetupFragment fragment = new DirectSetupFragment();
                    FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, fragment, true);
                }
            });
        }
    }

    /**
     * Applies fonts only when custom fonts are enabled: the regular font to the descriptive texts
     * and the bold font to the Wi-Fi settings button.
     */
    private void applyFonts() {
        if(AppConfig.customFontEnabled) {
            if (labelOne != null)
                FontManager.getInstance().applyFont(labelOne, FontConfig.getInstance().getRegularFont());
            if (labelTwo != null)
                FontManager.getInstance().applyFont(labelTwo, FontConfig.getInstance().getRegularFont());
            if (gpsHintText != null)
                FontManager.getInstance().applyFont(gpsHintText, FontConfig.getInstance().getRegularFont());
            if (helpText != null)
                FontManager.getInstance().applyFont(helpText, FontConfig.getInstance().getRegularFont());
            if (wifiSettingsButton != null)
                FontManager.getInstance().applyFont(wifiSettingsButton, FontConfig.getInstance().getBoldFont());
        }
    }

    /**
     * Fonts first, then colors; both only restyle the views loadModels found.
     */
    public void setupStyle() {
        applyFonts();
        applyColors();
    }

    /**
     * Changes the colors of the different areas in the layout.
     */

    private void applyColors() {

        // The bottom bar, the labels and the number markers take theme colors; applyTheme then
        // handles the base-class parts of rootView.
        setBottomBarBackground(rootView, new ColorDrawable(ThemeColors.backgroundColor));
        if (labelOne != null)
            labelOne.setTextColor(ThemeColors.textColor);
        if (labelTwo != null)
            labelTwo.setTextColor(ThemeColors.textColor);
        if (gpsHintText != null)
            gpsHintText.setTextColor(ThemeColors.textColor);
        viewNum1.setBackgroundColor(ThemeColors.dividerColor);
        viewNum2.setBackgroundColor(ThemeColors.dividerColor);
        applyTheme(rootView);

        // Each Settings button gets its own drawable, built from the same btn_background resource
        // shaped by the skin and layered with the theme gradient.
        if (wifiSettingsButton != null) {
            wifiSettingsButton.setTextColor(ThemeColors.buttonTextColor);
            Drawable drawableBT = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
            Drawable shape = SkinStrings.applyShape(drawableBT);
            drawableBT = SkinStrings.layer(shape, SkinStrings.createGradient(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
            wifiSettingsButton.setBackground(drawableBT);
        }
        if (gpsButton != null) {
            gpsButton.setTextColor(ThemeColors.buttonTextColor);
            Drawable drawableBT = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
            Drawable shape = SkinStrings.applyShape(drawableBT);
            drawableBT = SkinStrings.layer(shape, SkinStrings.createGradient(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
            gpsButton.setBackground(drawableBT);
        }
    }

    /**
     * Back goes to the previous page when a search finished, to the direct device list step when
     * that list is in use, or ends the activity when not entered from the link loader. From the
     * link loader nothing happens here beyond the base class, which matches the hidden prev
     * button.
     */
    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        if (LinkDeviceAddActivity.deviceSearchDone) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (AppConfig.useDirectDeviceList) {
            if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
            }
        }else if (!LinkDeviceAddActivity.fromLinkLoader) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Starts a fresh search thread on every call; connectDirectSpeaker is the caller in this file.
     */
    @Override
    public void onNextClicked() {
        super.onNextClicked();
        new DeviceSearchThread().start();
    }

    /**
     * Polls DeviceRegistry for a device whose SSID matches pendingSsid, behind a loading dialog.
     * On a match it stores that item as lastDevice and moves the activity to the choose-network
     * step. With 30000 ms and 2000 ms steps, it scans at 28000 down to 2000 ms left (14 scans) and
     * reports failure after the 15th sleep, about 30 s in.
     */
    class DeviceSearchThread extends Thread {
        boolean finished = false;
        int timeoutMs = 30000;
        int intervalMs = 2000;

        public void run() {
            super.run();
            WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("adddevice_Please_wait"));
            // finished is set on both exits, and each exit also breaks, so the loop ends on
            // whichever comes first.
            while (!finished) {
                try {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The budget drops by the interval after every sleep, including one cut short by
                // an interruption, so the count of scans stays fixed.
                timeoutMs -= intervalMs;
                if (timeoutMs > 0) {
                    AppLogger.log("DIRECT-LINK", "Current Connect ssidName= " + LinkDeviceAddActivity.pendingSsid);
                    List<DeviceItem> rumors = DeviceRegistry.getInstance().getAllDevices();
                    for (Iterator it = rumors.iterator(); it.hasNext(); ) {
                        DeviceItem deviceItem = (DeviceItem) it.next();
                        AppLogger.log("DIRECT-LINK", "manager deviceItem ssidName= " + deviceItem.ssidName);
                        // Quotes are trimmed from the registry SSID before comparing, because
                        // pendingSsid was stored quote-trimmed in connectDirectSpeaker.
                        if (WAApplication.trimQuotes(deviceItem.ssidName).equals(LinkDeviceAddActivity.pendingSsid)) {
                            WAApplication.instance.lastDevice = deviceItem;
                            // A detached fragment stops the thread here without closing the dialog
                            // or changing the step.
                            if (getActivity() == null)
                                return;
                            // This runs on a worker thread, so a Looper is prepared before the
                            // dialog and step-change calls, which need one on the calling thread.
                            // It is quit before Looper.loop(), so the loop returns and the search
                            // ends.
                            Looper.prepare();
                            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                            //connect success
                            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                            // The break leaves only the iterator loop; finished being true is what
                            // stops the outer polling loop.
                            finished = true;
                            break;
                        }
                    }
                } else {
                    // On timeout the dialog is closed and a failure toast is shown; the step stays
                    // on this page.
                    finished = true;
                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                    String msg = SkinStrings.getString("adddevice_Fail");
                    WAApplication.instance.showToast(getActivity(), true, msg);
                    AppLogger.log("DIRECT-LINK"," FragDirectSelectDevice_Android_O  speaker is not online");
                    break;
                }
            }
        }
    }

    /**
     * Shows either the select layout with the setup title or the GPS layout with the "turn on GPS"
     * title, chosen by canInstallPackages on the activity, and returns that result for onResume.
     */
    private boolean refreshGpsState(){
        boolean gpsEnable = canInstallPackages(getActivity());
        if (gpsEnable) {
            gpsLayout.setVisibility(View.INVISIBLE);
            selectLayout.setVisibility(View.VISIBLE);
            String title = SkinStrings.getString("adddevice_setup").toUpperCase();
            setTitle(rootView,title);
        } else {
            gpsLayout.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.INVISIBLE);
            String title2 = SkinStrings.getString("adddevice_Turn_on_GPS");
            setTitle(rootView,title2);
        }
        return gpsEnable;
    }

    /**
     * Runs after a return from Settings while the phone is not yet on a speaker network. Every
     * 2000 ms it checks the registry and the Wi-Fi state. With 15000 ms it checks at 13000 down to
     * 1000 ms left (7 checks) and gives up after the 8th sleep, about 16 s in.
     */
    class ConnectTimeoutThread extends Thread {
        boolean finished = false;
        int timeoutMs = 15000;
        int intervalMs = 2000;

        public void run() {
            super.run();
            WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("adddevice_Please_wait"));
            while (!finished) {
                try {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timeoutMs -= intervalMs;
                if (timeoutMs > 0) {
                    List<DeviceItem> list = DeviceRegistry.getInstance().getAllDevices();
                    // More than one registered device ends polling with the connect-new-device
                    // prompt rather than a connection attempt, so a list holding a single device
                    // keeps polling.
                    if (list != null && list.size() > 1) {
                        finished = true;
                        showConnectNewDevicePrompt();
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        break;
                    } else {
                        // Joining the speaker network during the wait closes this dialog before
                        // connectDirectSpeaker opens its own via the search thread.
                        if (WifiUtils.isSpeakerWifiConnected()) {
                            finished = true;
                            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                            connectDirectSpeaker();
                            break;
                        }
                    }
                } else {
                    // On timeout the prompt is shown, subject to the firstShow rule, and the user
                    // stays on this page.
                    finished = true;
                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                    showConnectNewDevicePrompt();
                    break;
                }
            }
        }
    }

}
