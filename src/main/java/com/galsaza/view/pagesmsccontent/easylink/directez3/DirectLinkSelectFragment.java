/*
 * Guides the user through joining the speaker's own Wi-Fi network, then hands off to the next step
 * of the device-add flow. It shows instructions, or a GPS prompt when location is off, plus
 * buttons that open the system Wi-Fi and location settings. On each resume it checks GPS and Wi-Fi
 * state; once WifiUtils reports a usable connection, handleDirectSpeaker stores the current SSID
 * in static fields of LinkDeviceAddActivity and starts ConnectWaitThread. That thread polls
 * DeviceRegistry for a device with the same SSID, then either asks it for its access-point list
 * (directEz3Mode) or moves straight to the network-choice step. DetectDeviceThread is a shorter
 * poll that runs after the user comes back from settings.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.FeedbackUploader;
import com.galsaza.action.log.LogCache;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.LogUtils2;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectSetupFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.EasyLinkBaseFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.WifiConnectHelperFragment;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;

public class DirectLinkSelectFragment extends EasyLinkBaseFragment {

    /**
     * The view fields are filled by loadModels from the cached rootView, so they stay valid for
     * the fragment's life even when the view is detached and reattached.
     */
    TextView label1;
    TextView label2;
    TextView label3;
    TextView label4;
    ImageView ssidHintImage;

    private View rootView = null;
    private Button wifiSettingsButton = null;
    private Button gpsButton = null;
    private TextView gpsHintText = null;

    Button connHelpButton = null;

    /**
     * Set by onPause and cleared by onDestroyView. onResume uses it to tell a return from another
     * screen, such as system settings, apart from the first showing of a new view; only a return
     * starts background polling.
     */
    boolean isPaused = false;

    private TextView helpText;
    private View selectLayout;
    private View gpsLayout;

    /**
     * Lets showConnectPrompt stay silent on its first call in this fragment instance. The flag is
     * never set back to true.
     */
    private boolean firstResume = true;
    private Button cancelButton;

    /**
     * In directEz3Mode this captures the Wi-Fi the phone is on before it switches to the speaker
     * network. hasLastConnectedAp later looks for that SSID in the speaker's scan list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppConfig.directEz3Mode) {
            LinkDeviceAddActivity.connectedWifiInfo = WifiUtils.getCurrentWifiInfo();
            String ssid = WAApplication.trimQuotes(LinkDeviceAddActivity.connectedWifiInfo.getSSID());
            AppLogger.log("DIRECT-LINK", getFragmentName() + "last connect WiFi is: " + ssid);
        }
    }

    /**
     * rootView is inflated only once and then reused, so views, listeners and theming survive
     * back-stack round trips. loadModels must run before initListeners and initUi because both
     * read the view fields it assigns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directez3_select_device, null);

            loadModels();
            initListeners();
            bindButtons(rootView);
            initUi();
        }

        return rootView;
    }

    /**
     * The GPS state is refreshed first on every resume, because its result both switches the
     * visible layout and gates every branch below.
     */
    @Override
    public void onResume() {
        super.onResume();

        boolean gpsEnable = updateGpsState();

        String ssid = WifiUtils.getCurrentWifiInfo().getSSID();
        ssid = WAApplication.trimQuotes(ssid);
        AppLogger.log("DIRECT-LINK", getFragmentName() + " direct link started, currNetwork: " + ssid + " API level: " + Build.VERSION.SDK_INT + " gpsEnable: " + gpsEnable);

        // Ready Wi-Fi skips all other checks. Otherwise nothing happens without GPS. With GPS and
        // direct-speaker support, a resume after a pause polls if the speaker network is not yet
        // connected, while a first resume acts only if it already is. Without direct-speaker
        // support the user gets the connect prompt.
        if (WifiUtils.isWifiReady()) {
            handleDirectSpeaker();
        } else {
            if (gpsEnable) {
                if (AppConfig.directSpeakerSupported) {
                    // isPaused is true only after the user has left this screen, for example to
                    // open Wi-Fi settings, so polling starts only on the way back.
                    if (isPaused) {
                        if (WifiUtils.isSpeakerWifiConnected()) {
                            handleDirectSpeaker();
                        } else {
                            new DetectDeviceThread().start();
                        }
                    } else {
                        if (WifiUtils.isSpeakerWifiConnected()) {
                            handleDirectSpeaker();
                        }
                    }
                } else {
                    AppLogger.log("DIRECT-LINK", getFragmentName() + " is not direct speaker");

                    showConnectPrompt();
                }
            } else {
                AppLogger.log("DIRECT-LINK", getFragmentName() + " GPS location is off");
            }
        }
    }

    /**
     * Marks that the user left the screen, so the next onResume may start DetectDeviceThread.
     */
    @Override
    public void onPause() {
        super.onPause();

        isPaused = true;
    }

    /**
     * Clears the flag, so a freshly rebuilt view is treated like a first show in onResume.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        isPaused = false;
    }

    /**
     * The toast appends addDeviceTitle to the localized prompt. Because of firstResume, the first
     * call only arms later calls.
     */
    private void showConnectPrompt() {
        if (firstResume) {
            firstResume = false;
        } else {
            String msg = SkinStrings.getString("adddevice_Please_connect_your_new_") + addDeviceTitle;
            WAApplication.instance.showToast(getActivity(), true, msg);
        }
    }

    /**
     * Builds a placeholder lastDevice from the phone's IP and the current SSID and publishes that
     * SSID as pendingSsid. ConnectWaitThread matches registry devices against pendingSsid and then
     * replaces the placeholder with the real registry entry. Both onResume and DetectDeviceThread
     * call this, so it can run on a worker thread.
     */
    private void handleDirectSpeaker() {
        AppLogger.log("DIRECT-LINK", getFragmentName() + " is direct speaker");

        WAApplication.instance.lastDevice = new DeviceItem();
        String localIP = DeviceUtils.getIpAddress(getActivity());
        WAApplication.instance.lastDevice.IP = localIP;

        String ssidName = WAApplication.trimQuotes(WifiUtils.getCurrentWifiInfo().getSSID());
        WAApplication.instance.lastDevice.ssidName = ssidName;
        WAApplication.instance.lastDevice.Name = ssidName;

        // pendingPassword is given the same SSID string as pendingSsid.
        LinkDeviceAddActivity.pendingSsid = ssidName;
        LinkDeviceAddActivity.pendingPassword = ssidName;

        // onNextClicked starts ConnectWaitThread, which returns at once, so the toast below
        // appears while the wait runs in the background.
        onNextClicked();

        String msg = SkinStrings.getString("devicelist_Connected_to") + " " + ssidName;
        WAApplication.instance.showToast(getActivity(), true, msg);

        // alexaMode is cleared before uploading, so one request triggers at most one log upload,
        // and only when firmwareLogUploadEnabled is set.
        if (LinkDeviceAddActivity.alexaMode) {
            AppLogger.log("DEVICE-OPRATION", getFragmentName() + "get firmware log start.");
            LinkDeviceAddActivity.alexaMode = false;
            if (AppConfig.firmwareLogUploadEnabled) {
                uploadFirmwareLog();
            }
        }
    }

    /**
     * Chains two uploads. The feedback upload runs after the firmware log request whether that
     * request succeeds or fails.
     */
    private void uploadFirmwareLog() {
        List<DeviceInfoParam> deviceInfoParams = LogUtils2.getAllDevices();

        FeedbackUploader.getInstance().downloadFirmwareLogs(deviceInfoParams, new FeedbackUploader.FeedbackCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                uploadFeedbackLog();
            }

            @Override
            public void onFailure(Exception e) {
                uploadFeedbackLog();
            }
        });
    }

    /**
     * The email, subject and body stay empty; the report is identified by feedback_type and
     * issueType, and it carries the directory at LogUtils2.logsDir.
     */
    private void uploadFeedbackLog() {
        String emailTo = "";
        String subjectTitle = "";
        String mailContent = "";

        // Spaces are removed from the app short name, so for example "My App" becomes "MyApp".
        String appName = WAApplication.instance.getAppShortName().replaceAll(" ", "");

        LogInfoItem logInfoItem = new LogInfoItem();
        logInfoItem.feedback_type = "Direct NetworkFail";
        logInfoItem.appName = appName;
        logInfoItem.subject = subjectTitle;
        logInfoItem.email = emailTo;
        logInfoItem.desc = mailContent;
        logInfoItem.issueType = "direct_networkFail";
        logInfoItem.filePath = LogUtils2.logsDir;

        // On success only the server message is logged. On failure the item is stored in LogCache,
        // and the exception message is logged only when an exception is supplied.
        FeedbackUploader.getInstance().sendFeedback(logInfoItem, new FeedbackUploader.FeedbackCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                if (result != null) {
                    AppLogger.log("FEEDBACK", getFragmentName() + "On background uploadLogs onSuccess: " + result.message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogCache.getInstance().save(logInfoItem);
                if (e != null) {
                    AppLogger.log("FEEDBACK", getFragmentName() + "On background uploadLogs onFailure: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Despite its name, this method finds and fills views: it localizes every text, chooses the
     * hint and step-2 wording from deviceSearchDone, and sets the title and nav-button visibility.
     * It is public and reads rootView, so it must run only after inflation.
     */
    public void loadModels() {
        label1 = (TextView) rootView.findViewById(R.id.tv_label1);
        label2 = (TextView) rootView.findViewById(R.id.tv_label2);
        label3 = (TextView) rootView.findViewById(R.id.tv_label3);
        label4 = (TextView) rootView.findViewById(R.id.tv_label4);

        ssidHintImage = (ImageView) rootView.findViewById(R.id.vimg_ssid_hint);

        wifiSettingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_setup);

        helpText = (TextView) rootView.findViewById(R.id.txt_help);
        selectLayout = rootView.findViewById(R.id.ll_select);
        gpsLayout = rootView.findViewById(R.id.rl_gps);

        gpsButton = (Button) rootView.findViewById(R.id.btn_gps);
        gpsHintText = (TextView) rootView.findViewById(R.id.tv_gps_hint);

        // The help button, cancel button and GPS views are null-checked because the layout may
        // omit them. The labels, helpText and wifiSettingsButton are used without checks, so the
        // layout must contain them.
        connHelpButton = (Button) rootView.findViewById(R.id.btn_conn_help_h5);
        if (connHelpButton != null) {
            connHelpButton.setVisibility(View.VISIBLE);
            Drawable helpDrawable = SkinStrings.getDrawable("deviceaddflow_directlyconnecttips_help_02");
            if (helpDrawable != null) {
                helpDrawable.setBounds(0, 0, helpDrawable.getMinimumWidth(), helpDrawable.getMinimumHeight());
                connHelpButton.setCompoundDrawables(null, null, helpDrawable, null);
            }
        }

        String notFoundSpeaker = SkinStrings.getString("adddevice_Could_not_find_Zentalia_XXXX_");

        // After a completed device search the "could not find" hint is hidden but still takes up
        // space (INVISIBLE). Otherwise every "Zentalia" in the localized string is replaced with
        // deviceNameHeader.
        if (LinkDeviceAddActivity.deviceSearchDone) {
            helpText.setVisibility(View.INVISIBLE);
        } else {
            helpText.setVisibility(View.VISIBLE);
            notFoundSpeaker = notFoundSpeaker.replaceAll("Zentalia", deviceNameHeader);
            helpText.setText(notFoundSpeaker);
        }
        helpText.setTextColor(ThemeColors.highlightColor);

        wifiSettingsButton.setText(SkinStrings.getString("adddevice_Settings"));

        if (cancelButton != null) {
            cancelButton.setText(SkinStrings.getString("adddevice_Cancel_setup"));
        }

        if (gpsButton != null) {
            gpsButton.setText(SkinStrings.getString("adddevice_Settings"));
        }
        if (gpsHintText != null) {
            gpsHintText.setText(SkinStrings.getString("adddevice_Please_turn_on_GPS_in_your_phone_settings_first__then_return_to_this_app_"));
        }

        String str1 = SkinStrings.getString("adddevice_Now_connect_this_mobile_device_to_a_temporary_wireless_network_created_by_the_speaker");
        label1.setText(str1);
        String str2 = SkinStrings.getString("adddevice_1__Open_your_phone_settings_and_tap_on_Wi_Fi");
        label2.setText("1. " + str2);

        // Step 2 names the network to tap. After a search it is the selected speaker's strContext,
        // or the Device_name_header string when that is missing or empty. Without a search it is
        // deviceNameHeader.
        String str3 = "2. " + SkinStrings.getString("adddevice_2__Tap_on_______XXX____in_the_list_of_networks");
        String deviceId = "";
        if (LinkDeviceAddActivity.deviceSearchDone) {
            if (LinkDeviceAddActivity.selectedSpeakerMode != null && !StringUtils2.isEmpty(LinkDeviceAddActivity.selectedSpeakerMode.strContext)) {
                deviceId = LinkDeviceAddActivity.selectedSpeakerMode.strContext;
            } else {
                deviceId = SkinStrings.getString("Device_name_header");
            }
        } else {
            deviceId = deviceNameHeader;
        }

        // The localized text must hold a format specifier for deviceId to appear. Otherwise
        // indexOf below returns -1 and no span is set.
        str3 = String.format(str3, deviceId);

        int index = str3.indexOf(deviceId);

        SpannableString spanStr = new SpannableString(str3);
        // Because of the "2. " prefix, a real match is at index 3 or more. The check skips both
        // "not found" (-1) and an empty deviceId, which indexOf reports at 0.
        if (index > 0) {
            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.highlightColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {

                }
            }, index, index + deviceId.length() + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // LinkMovementMethod makes the ClickableSpan active, and the span's onClick does nothing,
        // so the span only recolors the name without underline. A highlight color of 0 hides the
        // press flash.
        label3.setText(spanStr);
        label3.setHighlightColor(0);
        label3.setMovementMethod(LinkMovementMethod.getInstance());

        String returnText = SkinStrings.getString("adddevice_3__Return_to_this_App");
        label4.setText("3. " + returnText);

        setupSsidHint();

        String titleText = SkinStrings.getString("adddevice_setup").toUpperCase();
        setTitle(rootView, titleText);

        setNextVisibleOrInvisible(rootView, false);
        setPrevVisibleOrInvisible(rootView, true);
    }

    /**
     * Places the tvt_ssid_hint text over the legend image so the sample network name lines up with
     * a spot in the picture. Sizes are read in a global-layout callback because view sizes are 0
     * until the first layout pass.
     */
    private void setupSsidHint() {
        ssidHintImage.setImageResource(R.drawable.deviceaddflow_setup_001_legend);

        final ViewTreeObserver viewTreeObserverP1 = rootView.getViewTreeObserver();
        viewTreeObserverP1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int imgViewHeight = ssidHintImage.getHeight();
                int imgViewWidth = ssidHintImage.getWidth();

                // get the reeal image rect in the ImageView.
                Drawable drawable = ssidHintImage.getDrawable();
                int imgDrawableHeight = drawable.getIntrinsicHeight();
                int imgDrawableWidth = drawable.getIntrinsicWidth();

                // Offsets are fractions of the drawable's intrinsic size, plus half of any extra
                // room in the view. For example, a drawable 400 high in a view 500 high gives a
                // top margin of 97.56 + 50 = 147 px after the int cast. (500 - 400) / 2 is integer
                // division, so an odd difference loses half a pixel.
                float topMargin = imgDrawableHeight * 0.2439f;
                if (imgViewHeight > imgDrawableHeight) {
                    topMargin += (imgViewHeight - imgDrawableHeight) / 2;
                }

                float rightMargin = imgDrawableWidth * 0.1065f;
                if (imgViewWidth > imgDrawableWidth) {
                    rightMargin += (imgViewWidth - imgDrawableWidth) / 2;
                }

                float targetHeight = imgDrawableHeight * 0.4878f;

                TextView ssidHintText = (TextView) rootView.findViewById(R.id.tvt_ssid_hint);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ssidHintText.getLayoutParams();

                layoutParams.width = WAApplication.appResources.getDimensionPixelSize(R.dimen.width_100);
                layoutParams.height = (int) targetHeight;
                layoutParams.topMargin = (int) topMargin;
                layoutParams.rightMargin = (int) rightMargin;
                ssidHintText.setLayoutParams(layoutParams);

                String ssidmame = deviceNameHeader + "_XXXX";
                ssidHintText.setText(ssidmame);

                // The listener removes itself after its first run, so later layout passes do not
                // reset the overlay.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Wires the buttons found by loadModels. The help button and the help text each push a
     * fragment into vlink_add_frame; the flag passed as true is handled by FragmentNavigator.
     */
    public void initListeners() {
        if (connHelpButton != null) {
            connHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WifiConnectHelperFragment helpFragment = new WifiConnectHelperFragment();
                    FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, helpFragment, true);
                }
            });
        }

        // These open the system Wi-Fi and location settings screens. Returning from either one
        // runs onResume with isPaused set, which may start DetectDeviceThread.
        wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(in);
            }
        });

        if (gpsButton != null) {
            gpsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(in);
                }
            });
        }

        // When reached from a finished search, cancel pops this fragment off the back stack;
        // otherwise navigateBack decides where to go.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (LinkDeviceAddActivity.deviceSearchDone) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        navigateBack();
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
     * Fonts are applied only when customFontsEnabled is set; buttons other than wifiSettingsButton
     * keep their layout fonts.
     */
    private void applyFonts() {
        if (AppConfig.customFontsEnabled) {
            if (label1 != null) {
                FontManager.getInstance().applyFont(label1, FontConfig.getInstance().getRegular());
            }
            if (label2 != null) {
                FontManager.getInstance().applyFont(label2, FontConfig.getInstance().getRegular());
            }
            if (label3 != null) {
                FontManager.getInstance().applyFont(label3, FontConfig.getInstance().getRegular());
            }
            if (label4 != null) {
                FontManager.getInstance().applyFont(label4, FontConfig.getInstance().getRegular());
            }
            if (gpsHintText != null) {
                FontManager.getInstance().applyFont(gpsHintText, FontConfig.getInstance().getRegular());
            }
            if (helpText != null) {
                FontManager.getInstance().applyFont(helpText, FontConfig.getInstance().getRegular());
            }
            if (wifiSettingsButton != null) {
                FontManager.getInstance().applyFont(wifiSettingsButton, FontConfig.getInstance().getBold());
            }
        }
    }

    public void initUi() {
        applyFonts();

        applyColors();
    }

    /**
     * The background is themed first, then text colors, then applyTheme(rootView) runs before the
     * two settings buttons get a state drawable layered with the theme's start-to-end gradient.
     */
    private void applyColors() {
        applyTheme(rootView, new ColorDrawable(ThemeColors.backgroundColor));

        if (label1 != null) {
            label1.setTextColor(ThemeColors.primaryTextColor);
        }
        if (label2 != null) {
            label2.setTextColor(ThemeColors.secondaryTextColor);
        }
        if (label3 != null) {
            label3.setTextColor(ThemeColors.secondaryTextColor);
        }
        if (label4 != null) {
            label4.setTextColor(ThemeColors.secondaryTextColor);
        }
        if (gpsHintText != null) {
            gpsHintText.setTextColor(ThemeColors.primaryTextColor);
        }
        applyTheme(rootView);
        if (wifiSettingsButton != null) {
            wifiSettingsButton.setTextColor(ThemeColors.buttonTextColor);
            Drawable settingButtonDrawable = SkinStrings.withStates(
                    WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
            settingButtonDrawable = SkinStrings.layer(settingButtonDrawable, SkinStrings.gradientOf(ThemeColors.buttonStartColor, ThemeColors.buttonEndColor));
            wifiSettingsButton.setBackground(settingButtonDrawable);
        }
        if (gpsButton != null) {
            gpsButton.setTextColor(ThemeColors.buttonTextColor);
            Drawable gpsButtonDrawable = SkinStrings.withStates(
                    WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
            gpsButtonDrawable = SkinStrings.layer(gpsButtonDrawable, SkinStrings.gradientOf(ThemeColors.buttonStartColor, ThemeColors.buttonEndColor));
            gpsButton.setBackground(gpsButtonDrawable);
        }
    }

    /**
     * Back navigation depends on the mode. In directEz3Mode it goes to the device-search step,
     * except that it closes the activity when the flow was not opened from the link loader and the
     * registry already has devices. Otherwise it pops after a search, shows the direct device list
     * if enabled, or closes the activity unless opened from the link loader.
     */
    @Override
    public void onPrevClicked() {
        super.onPrevClicked();

        // A detached fragment has no activity to navigate, so nothing after super runs.
        if (getActivity() == null) {
            return;
        }

        if (AppConfig.directEz3Mode) {
            if (LinkDeviceAddActivity.fromLinkLoader) {
                ((LinkDeviceAddActivity) getActivity()).goToStepAndStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
            } else if (DeviceRegistry.getInstance().hasDevices()) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                ((LinkDeviceAddActivity) getActivity()).goToStepAndStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
            }
        } else {
            if (LinkDeviceAddActivity.deviceSearchDone) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                if (AppConfig.directDeviceListEnabled) {
                    if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
                    }
                } else {
                    if (!LinkDeviceAddActivity.fromLinkLoader) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Next is triggered by handleDirectSpeaker, not by a button, since loadModels hides Next. It
     * starts the registry poll for the device matching pendingSsid.
     */
    @Override
    public void onNextClicked() {
        super.onNextClicked();

        new ConnectWaitThread().start();
    }

    /**
     * Called from ConnectWaitThread only in directEz3Mode, so lastDevice is already the registry
     * device whose SSID matched. The loading dialog times out after 15 000 ms if the callback
     * never hides it.
     */
    private void connectToSpeaker() {
        WAApplication.instance.showLoadingWithTimeout(getActivity(), true, SkinStrings.getString("adddevice_Loading____"), 15 * 1000);
        DeviceCommands.getApList(WAApplication.instance.lastDevice, aplistCallback);
    }

    /**
     * Chooses the next step from the speaker's scan list. If it contains the network the phone was
     * on before, currentDeviceModel is set and the flow asks only for that network's password;
     * otherwise the user picks from the list.
     */
    DeviceCommands.ApListCallback aplistCallback = new DeviceCommands.ApListCallback() {
        @Override
        public void onResult(String ap, List<ApScanItem> apList) {
            AppLogger.log("DIRECT-LINK", getFragmentName() + " requestDeviceAplist onSuccess aplist size = " + (apList == null ? 0 : apList.size()));

            if (getActivity() == null) {
                return;
            }

            // The match must be computed before the dialog closes and the step changes, because
            // the password step relies on currentDeviceModel, which this call assigns.
            boolean isAutoLocation = hasLastConnectedAp(apList);
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

            if (isAutoLocation) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_INPUT_WIFI_PASSWORD);
            } else {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CHOOSE_APLIST);
            }
        }

        @Override
        public void onError(Throwable e) {
            // On error the loading dialog closes and the failure is logged; the user stays on this
            // screen with no new step.
            if (getActivity() == null) {
                return;
            }

            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            String msg = DirectLinkSelectFragment.this.getFragmentName() + " requestDeviceAplist onFailed > 3 " + e.getLocalizedMessage();
            AppLogger.log("DIRECT-LINK", msg);
        }
    };

    /**
     * Requires connectedWifiInfo from onCreate, which is set only in directEz3Mode; this method
     * runs only on that path. Example: with a saved SSID of HomeNet_5G after normalizing, a
     * scanned HomeNet matches, while HomeNet_2G does not.
     */
    private boolean hasLastConnectedAp(List<ApScanItem> aplist) {
        boolean ret = false;

        // A null or empty scan list returns false, which sends the user to the network-list step.
        if (aplist != null && aplist.size() != 0) {
            ApScanItem scanItem;
            String tarSsid = "";
            String currSsid = "";

            for (int j = 0; j < aplist.size(); ++j) {
                scanItem = aplist.get(j);
                tarSsid = SsidUtils.normalize(scanItem.ssid);
                currSsid = SsidUtils.normalize(LinkDeviceAddActivity.connectedWifiInfo.getSSID());

                // This is a substring test, not equality. A scanned SSID counts as the last
                // network when it is non-empty and appears anywhere inside the saved SSID after
                // normalizing and trimming quotes. The first hit wins, and it becomes currentDeviceModel.
                if (!StringUtils2.isEmpty(WAApplication.trimQuotes(tarSsid))
                        && WAApplication.trimQuotes(currSsid).contains(WAApplication.trimQuotes(tarSsid))) {
                    ret = true;
                    LinkDeviceAddActivity.currentDeviceModel = scanItem;
                    AppLogger.log("DIRECT-LINK", getFragmentName() + " getAplist has last connect WiFi: " + currSsid);
                    break;
                }
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Shows the GPS panel or the instructions panel, with the matching title, and returns the
     * state so onResume can skip device detection while location is off.
     */
    private boolean updateGpsState() {
        boolean isActivated = isGpsEnabled(getActivity());

        if (isActivated) {
            gpsLayout.setVisibility(View.INVISIBLE);
            selectLayout.setVisibility(View.VISIBLE);

            String titleText = SkinStrings.getString("adddevice_setup").toUpperCase();
            setTitle(rootView, titleText);
        } else {
            gpsLayout.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.INVISIBLE);

            setTitle(rootView, SkinStrings.getString("adddevice_Turn_on_GPS"));
        }

        return isActivated;
    }

    @Override
    protected boolean shouldTranslateHeader() {
        return false;
    }

    /**
     * Polls every 2000 ms for up to 30000 ms: 14 checks at 28 000 down to 2000 ms remaining, then
     * a timeout when remainMs reaches 0. A match with pendingSsid ends the wait and runs the next
     * step on this thread.
     */
    class ConnectWaitThread extends Thread {
        boolean done = false;
        int remainMs = 30000;
        int intervalMs = 2000;

        @Override
        public void run() {
            super.run();

            WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("adddevice_Please_wait"));

            // An interrupt is logged and ignored; the countdown still goes down by a full
            // interval, so the total limit holds.
            while (!done) {
                try {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                remainMs -= intervalMs;
                if (remainMs > 0) {
                    AppLogger.log("DIRECT-LINK", getFragmentName() + "Current Connect ssidName= " + LinkDeviceAddActivity.pendingSsid);
                    // Registry SSIDs are compared after trimming quotes, and pendingSsid was
                    // already trimmed in handleDirectSpeaker, so "\"Spk\"" matches Spk. The first
                    // matching device becomes lastDevice.
                    List<DeviceItem> devices = DeviceRegistry.getInstance().getAllDevices();
                    for (DeviceItem device : devices) {
                        AppLogger.log("DIRECT-LINK", getFragmentName() + "manager deviceItem ssidName= " + device.ssidName);

                        if (WAApplication.trimQuotes(device.ssidName).equals(LinkDeviceAddActivity.pendingSsid)) {
                            WAApplication.instance.lastDevice = device;

                            if (getActivity() == null) {
                                return;
                            }

                            // Looper.prepare gives this worker thread a message queue, so that
                            // handlers created by the calls below can bind to it. The looper is
                            // quit first, so Looper.loop then dispatches the messages already due
                            // and returns, and the wait ends.
                            Looper.prepare();
                            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

                            if (AppConfig.directEz3Mode) {
                                connectToSpeaker();
                            } else {
                                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                            }

                            Looper.myLooper().quitSafely();
                            Looper.loop();
                            done = true;
                            break;
                        }
                    }
                } else {
                    done = true;
                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

                    String errTitle = SkinStrings.getString("adddevice_Fail");
                    WAApplication.instance.showToast(getActivity(), true, errTitle);

                    AppLogger.log("DIRECT-LINK", getFragmentName() + " speaker is not online");
                    break;
                }
            }
        }
    }

    /**
     * Polls every 2000 ms with a 15000 ms budget: 7 checks at 13 000 down to 1000 ms remaining,
     * then a timeout on the eighth sleep (-1000) that shows the connect prompt. The loading dialog
     * is hidden on every exit path.
     */
    class DetectDeviceThread extends Thread {
        boolean finished = false;
        int remainMs = 15000;
        int intervalMs = 2000;

        @Override
        public void run() {
            super.run();

            WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("adddevice_Please_wait"));

            while (!finished) {
                try {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                remainMs -= intervalMs;

                if (remainMs <= 0) {
                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

                    showConnectPrompt();
                    finished = true;
                    break;
                } else {
                    List<DeviceItem> deviceItems = DeviceRegistry.getInstance().getAllDevices();
                    // More than one registered device stops the poll with the connect prompt and
                    // does not call handleDirectSpeaker.
                    if (deviceItems != null && deviceItems.size() > 1) {
                        showConnectPrompt();
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        finished = true;
                        break;
                    } else if (WifiUtils.isSpeakerWifiConnected()) {
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        handleDirectSpeaker();
                        finished = true;
                        break;
                    }
                }
            }
        }
    }
}
