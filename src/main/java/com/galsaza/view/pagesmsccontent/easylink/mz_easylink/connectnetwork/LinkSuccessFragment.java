/*
 * Shows the last screen of a device-linking flow once a device has joined Wi-Fi: it shows the SSID
 * read from WifiUtils, asks the device for its signal strength, and draws that as a percent plus a
 * colored seek bar. onCreateView inflates the layout once and reuses it, then runs initViews,
 * bindClickListeners, initStyle and bindButtons in that order. The next button sends the user
 * either to alias naming in AliasSettingActivity, when the device name is blank or equals its
 * ssidName, or to a voice-assistant step picked from AppConfig flags and the versions reported by
 * the last device. onActivityResult picks up that route after naming, and every voice step
 * replaces this fragment inside the host LinkDeviceAddActivity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.amazon.alexa.AlexaCallback;
import com.galsaza.amazon.alexa.AlexaHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.navigation.TvsLoginManager;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSetupFragment;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.auth.DuerosAccount;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.skills.DuerosReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.LinkConfigureFragment;
import config.AppConfig;
import config.ThemeColors;

public class LinkSuccessFragment extends BaseLinkFragment {
    /**
     * Cached across onCreateView calls, so a view re-created from the back stack reuses the same
     * inflated tree and its already-found child views.
     */
    View successView;
    private TextView strengthText;
    FrameLayout vezlinkSuccessBox;
    private Button configureButton;
    private Button backToAddButton;
    private TextView weakWifiTipText;
    private Button nextButton;
    private TextView hintText;
    private SeekBar strengthSeekBar;

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment; network callbacks post their fragment swaps through it.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (successView == null) {
            // Inflated with a null parent, so the root's layout params from the XML are not
            // resolved against the container; this happens only on the first call.
            successView = inflater.inflate(R.layout.frag_link_success_new, null);
        }
        preInit();

        // initViews must run before bindClickListeners, because nextButton is looked up there and
        // is dereferenced without a null check when its listener is set.
        initViews();
        bindClickListeners();
        initStyle();
        bindButtons(successView);

        return successView;
    }

    /**
     * Initialize the views for easy access
     */
    public void initViews() {

        vezlinkSuccessBox = (FrameLayout)successView.findViewById(R.id.vezlink_success_box);
        strengthText = (TextView)successView.findViewById(R.id.wifi_strength_tip);

        weakWifiTipText = (TextView)successView.findViewById(R.id.wifi_strength_tip_wifiweak);
        // Hidden until the strength callback reports a value of 50 or less.
        weakWifiTipText.setVisibility(View.INVISIBLE);

        nextButton = (Button)successView.findViewById(R.id.btn_connect_success_next);

        hintText = (TextView)successView.findViewById(R.id.vezlink_success_hinta);
        strengthSeekBar = (SeekBar)successView.findViewById(R.id.vseek_strength);

        String weakWifiTip = SkinStrings.getString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_")
                +"\n"+SkinStrings.getString("adddevice_1_Please_move_the_device_closer_to_the_router")
                +"\n"+SkinStrings.getString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");

        weakWifiTipText.setText(weakWifiTip);

        if (nextButton != null) {
            nextButton.setText(SkinStrings.getString("adddevice_Next"));
        }

        if (weakWifiTipText != null) {
            weakWifiTip = SkinStrings.getString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_")
                    +"\n"+SkinStrings.getString("adddevice_1_Please_move_the_device_closer_to_the_router")
                    +"\n"+SkinStrings.getString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");
            weakWifiTipText.setText(weakWifiTip);
        }

        // Display wifi connection status
        String ssid = "";

        // With no Wi-Fi info, ssid stays an empty string, and the hint is still formatted with an
        // empty name.
        final WifiInfo info = WifiUtils.getWifiInfo();
        if (info != null) {
            ssid = info.getSSID();
        }


        String ssidNameNotNull = "";
        if (ssid != null) {
            ssidNameNotNull = ssid;
            // WifiInfo.getSSID returns a UTF-8 network name wrapped in double quotes, so the
            // quotes are trimmed before the name goes into the hint text.
            ssidNameNotNull = WAApplication.trimQuotes(ssidNameNotNull);
            if (hintText != null) {
                hintText.setText(String.format(SkinStrings.getString("adddevice_Device_is_connected_to____successfully"), ssidNameNotNull));
            }
        }


        String currentWifiStrength = SkinStrings.getString("adddevice_Current_Wi_Fi_strength_of_device___");
        // Shows the loading text in place of the percentage until fetchDeviceProperty answers; if
        // it fails, this text stays.
        strengthText.setText(String.format(currentWifiStrength, SkinStrings.getString("adddevice_Loading____")));


        // Fetch wifi strength from device
        final DeviceItem device = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();

        // Same test that onNextClicked uses to decide whether the device still needs an alias.
        if (device.Name.trim().length() == 0 || device.Name.equals(device.ssidName)) {
            setNextText(successView, SkinStrings.getString("adddevice_NEXT"));
        }
        else {
            setNextText(successView, SkinStrings.getString("adddevice_Finish"));
        }

        setTitle(successView, SkinStrings.getString("adddevice_Connected").toUpperCase());

        setPrevVisibleOrInvisible(successView, false);
        setTitleVisible(successView, true);
        setNextVisibleOrInvisible(successView, false);
        // Whichever label the branch above set, the final label of the shared next control is
        // empty and that control is hidden; the layout's own nextButton is the one the user taps.
        setNextText(successView, "");

        DeviceCommands.fetchDeviceProperty(device, new DeviceCommands.PropertyCallback() {
            @Override
            public void onResult(String deviceUdn, DeviceProperty property) {
                // Worked example: if rssiToPercent gives 45, the text reads 45%, the bar uses the
                // 34–66 band drawable, and the warning becomes visible because 45 ≤ 50.
                int strength = WifiUtils.rssiToPercent(property.rssi);
                String wifiStrength = strength + "%";
                String currentWifiStrength = SkinStrings.getString("adddevice_Current_Wi_Fi_strength_of_device___");
                strengthText.setText(String.format(currentWifiStrength, wifiStrength));

                updateStrengthBar(strength);

                // The warning threshold of 50 does not line up with the bar bands; at 60 the bar
                // shows the middle band and the warning is hidden.
                if (strength <= 50) {
                    weakWifiTipText.setVisibility(View.VISIBLE);
                }
                else {
                    weakWifiTipText.setVisibility(View.INVISIBLE);
                }
            }

            // An error leaves the loading text, the hidden warning and the unchanged bar as they
            // are.
            @Override
            public void onError(Throwable error) {
            }
        });

    }

    /**
     * Picks one drawable per band: 0–33, 34–66, 67–99, and 100 or more. It wraps that drawable so
     * the progress level clips it, then swaps it into the seek bar.
     */
    private void updateStrengthBar(int strength) {
        // The current bounds are saved here and applied to the new drawable at the end, because a
        // freshly built LayerDrawable has empty bounds and would draw nothing until the next
        // layout pass.
        Rect r = strengthSeekBar.getProgressDrawable().getBounds();
        ColorDrawable emptyDrawable = new ColorDrawable(Color.TRANSPARENT);
        ColorDrawable secondaryDrawable = new ColorDrawable(Color.TRANSPARENT);

        Drawable progressDrawable;
        if (strength <= 33) {
            progressDrawable = SkinStrings.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_003_default_an");
        }
        else if (strength <= 66) {
            progressDrawable = SkinStrings.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_004_default_an");
        }
        else if (strength < 100) {
            progressDrawable = SkinStrings.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_005_1_default_an");
        }
        else {
            progressDrawable = SkinStrings.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_005_default_an");
        }

        // Gravity 3 is Gravity.LEFT. A scaleWidth of 1 lets the drawable level clip the width
        // fully from the left, and a scaleHeight of -1 leaves the height unscaled, so only the
        // filled length follows progress.
        ScaleDrawable scaleDrawable = new ScaleDrawable(progressDrawable, 3, 1, -1);

        LayerDrawable drawable = new LayerDrawable(new Drawable[]{emptyDrawable, secondaryDrawable, scaleDrawable});
        // ProgressBar finds its layers by these ids; the background and secondary layers are
        // transparent, so only the strength-colored layer is visible.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.secondaryProgress);
        drawable.setId(2, android.R.id.progress);

        strengthSeekBar.setVisibility(View.VISIBLE);
        strengthSeekBar.setProgress(strength);
        strengthSeekBar.setProgressDrawable(drawable);
        // Restores the bounds captured before the drawable swap.
        strengthSeekBar.getProgressDrawable().setBounds(r);
    }

    /**
     * Bind the click listeners for the buttons
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back restarts the add flow in a new LinkDeviceAddActivity and finishes the current
            // one, so the old flow does not stay under the new one.
            if (view == backToAddButton) {
                Intent intent = new Intent(getActivity(),
                        LinkDeviceAddActivity.class);
                LinkSuccessFragment.this.startActivity(intent);
                getActivity().finish();
            } else if (view == configureButton) {
                // Opens LinkConfigureFragment with true as the second replaceFragment argument,
                // unlike the voice steps, which pass false.
                LinkConfigureFragment f = new LinkConfigureFragment();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(f, true);
            }
        }
    };

    public void bindClickListeners() {
        // Listeners are attached only when both buttons were found in the layout.
        if (backToAddButton != null && configureButton != null) {
            backToAddButton.setOnClickListener(buttonClickListener);
            configureButton.setOnClickListener(buttonClickListener);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
    }

    public void initStyle() {
        // postInit runs before the colors are applied, so any view setup done there is styled as
        // well.
        postInit();

        applyColors();
    }

    /**
     * TargetApi only silences lint for setBackground below; it adds no runtime check of the API
     * level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyColors() {

        applyTheme(successView);

        if (weakWifiTipText != null) {
            weakWifiTipText.setTextColor(ThemeColors.warningTextColor);
        }

        if (hintText != null)
            hintText.setTextColor(ThemeColors.hintTextColor);

        // Button Color
        Drawable buttonDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);

        // The skin may swap the base drawable; it is tinted only when a ColorStateList can be
        // built from the two gradient colors.
        buttonDrawable = SkinStrings.getSkinDrawable(buttonDrawable);

        ColorStateList colorStateList = SkinStrings.getColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
        if (colorStateList != null) {
            buttonDrawable = SkinStrings.applyTint(buttonDrawable, colorStateList);
        }

        // A skin that returns no drawable leaves the next button with its layout background and
        // text color.
        if (buttonDrawable != null) {
            if (nextButton != null) {
                nextButton.setBackground(buttonDrawable);

                nextButton.setTextColor(ThemeColors.buttonTextColor);
            }
        }
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
    }

    @Override
    public void onNextClicked() {
        // The base class handles the click first; the routing below decides the next step.
        super.onNextClicked();

        DeviceItem selectedDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (selectedDevice == null)
            return;

        // Example: a Name of "" or one equal to ssidName opens alias naming. Request code 1 is the
        // one onActivityResult checks for.
        if (selectedDevice.Name.trim().length() == 0 || selectedDevice.Name.equals(selectedDevice.ssidName)) {
            // The device is handed over through a static field set before the activity starts,
            // wrapped with the "upnp" tag.
            AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", selectedDevice);
            Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
            intent.putExtra("fromWPS", "fromWPS");
            startActivityForResult(intent, 1);
            return;
        }


        // Voice routing reads WAApplication.lastDevice, not the selected device; when it is null,
        // the method returns without finishing the activity.
        DeviceItem m_item = WAApplication.instance.lastDevice;

        if (m_item == null) {
            return;
        }

        AppLogger.instance.logInfo("AMAZON-ALEXA", "deviceItem.Name: " + m_item.Name + "   " + m_item.devStatus.alexa_ver);
        // Order of precedence is DuerOS, then TVS, then Alexa: the first enabled flag whose
        // version string is not empty wins, and with none the activity finishes. The DuerOS branch
        // goes through startAlexaLogin, which queries DuerosAccount.
        if (AppConfig.duerosEnabled && !StringUtils2.isEmpty(WAApplication.instance.lastDevice.devStatus.dueros_ver)) {
            // Start Baidu login process, if supported
            startAlexaLogin(m_item);
        }
        else if (AppConfig.tvsEnabled && !StringUtils2.isEmpty(WAApplication.instance.lastDevice.devStatus.tvs_ver)) {
            TvsLoginManager.getInstance().startLogin(getActivity(), m_item);
        }
        else if (AppConfig.alexaEnabled && !StringUtils2.isEmpty(WAApplication.instance.lastDevice.devStatus.alexa_ver)) {
            // Start Alexa login process, if supported
            startAlexaAuth(m_item);
        }
        else {
            getActivity().finish();
        }
    }

    /**
     * Handle the activity result, in this case we mainly want to get the result from AliasSettingActivity
     * @param requestCode The request code
     * @param resultCode The result code
     * @param data The data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1 with result 2 goes on; any other pair, such as a cancelled naming screen,
        // finishes the activity.
        if (requestCode != 1 || resultCode != 2) {
            getActivity().finish();
            return;
        }

        DeviceItem selectedDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (selectedDevice == null) {
            return;
        }


        // Extras are checked in the order tvs, Alexa, DUEROS; the first one present decides the
        // step, and data must be non-null to get here.
        if (data.hasExtra("tvs")) {
            TvsLoginManager.getInstance().startLogin(getActivity(), selectedDevice);
        }
        else if (data.hasExtra("Alexa")) {
            // Start Alexa setup
            boolean alexaLoggedIn = data.getBooleanExtra("Alexa", false);
            // With the splash enabled, logged in goes to the ready step, not logged in with an
            // AlexaSplash profile goes to the profile step, and otherwise the ready step opens as
            // not logged in.
            if (AppConfig.alexaSplashEnabled) {
                if (alexaLoggedIn) {
                    showAmazonStep(selectedDevice, true);
                }
                else if (data.hasExtra("AlexaSplash")) {
                    AlexaProfileInfo profileInfo = (AlexaProfileInfo)data.getSerializableExtra("AlexaSplash");
                    showAlexaProfileStep(selectedDevice, profileInfo);
                }
                else {
                    showAmazonStep(selectedDevice, false);
                }
            }
            else {
                showAmazonStep(selectedDevice, alexaLoggedIn);
            }

        } else if (data.hasExtra("DUEROS")) {
            // Start Baidu skill setup
            boolean duerosLoggedIn = data.getBooleanExtra("DUEROS", false);
            startDuerosStep(selectedDevice, duerosLoggedIn);
        }
        else {
            getActivity().finish();
        }
    }

    // *** Alexa setup functions ***

    /**
     * Show the Baidu/Dueros skill setup step
     * @param deviceItem The device being set up
     * @param loggedIn True if already logged in
     */
    private void startDuerosStep(DeviceItem deviceItem, boolean loggedIn) {
        // A detached fragment has no activity to host the next step, so nothing happens.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        DuerosReadyInfoFragment f = new DuerosReadyInfoFragment();
        DuerosDataInfo dataInfo = new DuerosDataInfo(1);
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        f.setDataInfo(dataInfo);
        f.setLoggedIn(loggedIn);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(f, false);
    }

    /**
     * Shows a wait dialog, arms a timeout to hide it, then asks DuerosAccount for the login state
     * and moves on to the DuerOS step.
     */
    private void startAlexaLogin(final DeviceItem deviceItem) {

        String hint = SkinStrings.getString("adddevice_Please_wait");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, hint);

        if (handler == null)
            return;

        // Hide the loading dialog after a timeout in case no answer arrives
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, 20000);

        DuerosAccount.getUserInfo(deviceItem, "ALEXA", new DuerosAccount.LoginCallback() {
            @Override
            public void onSuccess(DuerosLoginInfo info) {
                // Returns early when the fragment has been detached while the request was pending.
                if (getActivity() == null) {
                    return;
                }

                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                if (handler == null)
                    return;

                handler.post(() -> {
                    boolean loggedIn = false;
                    // Any msg other than "login", including "not login", leaves loggedIn false;
                    // msg must be non-null for equals to be called.
                    if (info.msg.equals("login")) {
                        loggedIn = true;
                    } else if (info.msg.equals("not login")) {
                        loggedIn = false;
                    }
                    startDuerosStep(deviceItem, loggedIn);
                });

            }

            @Override
            public void onError(int nCode, Exception exception) {
                // On failure only a toast is shown, and the user stays on this screen.
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("adddevice_Fail"));
            }
        });
    }

    /**
     * Maps the four login-check outcomes to steps; each one hides the dialog first and posts the
     * fragment swap through the handler.
     */
    private void startAlexaAuth(final DeviceItem deviceItem) {
        String hint = SkinStrings.getString("adddevice_Please_wait");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, hint);

        AlexaHelper.checkLoginStatus(deviceItem, new AlexaCallback() {
            @Override
            public void onNotLoggedIn() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAmazonStep(deviceItem, false);
                    }
                });
            }

            @Override
            public void onProfileLoaded(AlexaProfileInfo profileInfo) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

                // A null profile hides the dialog and leaves the user on this screen.
                if (profileInfo == null) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlexaProfileStep(deviceItem, profileInfo);
                    }
                });
            }

            @Override
            public void onLoggedIn() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAmazonStep(deviceItem, true);
                    }
                });
            }

            @Override
            public void onError(Exception exception) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("adddevice_Fail"));
                // An error still moves on to the ready step as not logged in, after the failure
                // toast.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAmazonStep(deviceItem, false);
                    }
                });
            }
        });
    }

    /**
     * Builds the Alexa ready step in the vlink_add_frame container, marked as coming from
     * easylink, and replaces this fragment with false as the second argument.
     */
    private void showAmazonStep(DeviceItem selectedDevice, boolean loggedIn) {
        AlexaReadyInfoFragment f = new AlexaReadyInfoFragment();
        DataInfo info = new DataInfo();
        info.deviceItem = selectedDevice;
        info.frameId = R.id.vlink_add_frame;
        f.setDeviceInfo(info);
        f.setLoggedIn(loggedIn);
        f.setFromEasylink(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(f, false);
    }

    private void showAlexaProfileStep(DeviceItem deviceItem, AlexaProfileInfo profileInfo) {
        AlexaSetupFragment f = new AlexaSetupFragment();
        DataInfo info = new DataInfo();
        info.deviceItem = deviceItem;
        info.frameId = R.id.vlink_add_frame;
        f.setDeviceInfo(info);
        f.setProfile(profileInfo);
        // The profile step is always opened as logged in, since a profile is only available after
        // a login.
        f.setLoggedIn(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(f, false);
    }

    /**
     * Perform any pre init steps here
     */
    private void preInit() {

    }

    /**
     * Perform any post init steps here
     */
    private void postInit() {

    }
}
