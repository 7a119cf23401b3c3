/*
 * Runs the last screen of a direct Wi-Fi setup. It shows how well the newly joined device receives
 * Wi-Fi, then sends the user on to the next step. onCreateView finds and skins the views. onResume
 * asks the device for its properties and turns the reported RSSI into a percentage, a text tip and
 * a picture bar. Pressing Next sends a device with a blank or SSID-equal name to the alias screen
 * first; otherwise it picks a voice assistant flow from the last device's version fields and the
 * app config, or moves on to the network switch screen or finishes. onActivityResult continues the
 * same routing when the alias screen returns, and voice assistant lookups post their navigation to
 * a main-thread handler the fragment shares.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.skin.font.FontConfig;
import com.skin.font.FontManager;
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
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectSwitchNetworkFragment;
import com.galsaza.view.pagesmsccontent.easylink.direct.EasyLinkBaseFragment;

import config.AppConfig;
import config.ThemeColors;

/*
Direct EZLink success fragment: shows the device's Wi-Fi strength and continues to alias or voice assistant setup.
 */
public class DirectEzLinkSuccessFragment extends EasyLinkBaseFragment {
    /**
     * Shows the strength percentage as progress; updateStrengthBar swaps its drawable and makes it
     * visible once a reading arrives.
     */
    SeekBar strengthSeekBar;
    private TextView connectNetworkText;
    private TextView wifiStrengthTip;
    private TextView wifiWeakTip;
    private Button nextButton;
    private ImageView successImage;
    /**
     * Bound to the main looper, so runnables posted from device or account callbacks run on the UI
     * thread, where fragments can be replaced and the loading dialog hidden.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Kept across view creations, so a later onCreateView returns the already inflated layout
     * instead of inflating a new one.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against the
        // container.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_directez3_success, null);

        // Asks the selected device to sync its time zone once per view creation, before any UI
        // setup; it is skipped when detached or when no device is selected.
        queryDeviceStatus();

        // Must run before the listener and skin steps, because they use the views this method
        // finds.
        loadModels();

        setNextClickListener();

        applySkin();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        AppLogger.log("DIRECT-LINK", getFragmentName() + "Direct EZLink Success.");

        // Runs on every resume, so the device is queried again each time the user returns to this
        // screen.
        refreshWifiStrength();

        deleteWifiConfig();
    }

    private void refreshWifiStrength() {
        if (getActivity() == null) {
            return;
        }
        DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (deviceItem == null) {
            return;
        }
        // The result arrives through the callback; on error nothing changes, so the tip keeps the
        // loading text set in loadModels and the bar keeps its layout state.
        DeviceCommands.fetchDeviceProperty(deviceItem, new DeviceCommands.PropertyCallback() {
            @Override
            public void onResult(String deviceId, DeviceProperty property) {
                // Example: an RSSI that maps to 73 gives the text with "73%", hides the weak tip
                // and picks the 005_1 bar image in updateStrengthBar.
                int p = WifiUtils.rssiToPercent(property.rssi);
                String value = p + "%";
                // The skin string holds a format placeholder that receives the percent text.
                String string = SkinStrings.getString("adddevice_Current_Wi_Fi_strength_of_device___");
                // With font skinning, the text font is applied and the plain text set; otherwise
                // the skin helper sets the text.
                if (AppConfig.fontSkinEnabled) {
                    FontManager.getInstance().applyFont(wifiStrengthTip, FontConfig.getInstance().getTextFont());
                    wifiStrengthTip.setText(String.format(string, value));
                } else {
                    SkinViews.setSkinText(wifiStrengthTip, String.format(string, value), 0);
                }

                // 50 still counts as weak and 51 does not; INVISIBLE keeps the tip's space in the
                // layout, so the screen does not shift.
                if (p <= 50) {
                    wifiWeakTip.setVisibility(View.VISIBLE);
                } else {
                    wifiWeakTip.setVisibility(View.INVISIBLE);
                }
                updateStrengthBar(p);
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    private void queryDeviceStatus() {
        if (getActivity() == null) {
            return;
        }

        DeviceItem deviceItem = ((LinkDeviceAddActivity)getActivity()).getSelectedDevice();
        if (deviceItem == null) {
            return ;
        }

        DeviceCommands.syncTimeZone(deviceItem);
    }

    /**************************************************************************************************
     * load models
     **************************************************************************************************/
    public void loadModels() {
        strengthSeekBar = rootView.findViewById(R.id.vseek_strength);
        connectNetworkText = rootView.findViewById(R.id.tv_connect_network);
        wifiStrengthTip = rootView.findViewById(R.id.wifi_strength_tip);
        wifiWeakTip = rootView.findViewById(R.id.wifi_strength_tip_wifiweak);
        successImage = (ImageView) rootView.findViewById(R.id.vezlink_success_imga);

        // The three skin strings are joined with newlines into one tip, which stays hidden until a
        // strength of 50 or less arrives.
        String weakTip = SkinStrings.getString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_") + "\n" +
                SkinStrings.getString("adddevice_1_Please_move_the_device_closer_to_the_router") + "\n" +
                SkinStrings.getString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");

        SkinViews.setSkinText(wifiWeakTip, weakTip, -1);
        wifiWeakTip.setVisibility(View.INVISIBLE);

        nextButton = (Button) rootView.findViewById(R.id.btn_connect_success_next);

        String string1 = SkinStrings.getString("adddevice_Current_Wi_Fi_strength_of_device___");
        // A placeholder that fills the same format string with the loading text until
        // refreshWifiStrength supplies the real percentage.
        SkinViews.setSkinText(wifiStrengthTip, String.format(string1, SkinStrings.getString("adddevice_Loading____")), 0);
        connectNetworkText.setText(SkinStrings.getString("adddevice_Connected_to_Network"));
        nextButton.setText(SkinStrings.getString("adddevice_Next"));

        setTitleVisible(rootView, true);
        // The title bar's next and previous controls are hidden; the Next button in this layout
        // drives navigation instead.
        setNextVisibleOrInvisible(rootView, false);
        setPrevVisibleOrInvisible(rootView, false);
        // The title is upper-cased after it is read from the skin strings.
        setTitle(rootView, SkinStrings.getString("adddevice_Connected").toUpperCase());
    }

    /**
     * Picks one of four bar images by band: up to 33, 34 to 66, 67 to 99, and 100 or more. For
     * example, 50 uses the 004 image and 100 the 005 image. It wraps the image so the bar's
     * progress clips it.
     */
    private void updateStrengthBar (int percent) {
        // Save bounds of original drawable
        Rect bounds = strengthSeekBar.getProgressDrawable().getBounds();

        // The background and secondary layers are transparent, so only the progress image shows.
        ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);
        ColorDrawable secondaryProgressColor = new ColorDrawable(Color.TRANSPARENT);
        Drawable barDrawable = null;

        if (percent <= 33) {
            barDrawable = SkinStrings.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_003_default_an");
        } else if (percent <= 66) {
            barDrawable = SkinStrings.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_004_default_an");
        } else if (percent < 100) {
            barDrawable = SkinStrings.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_005_1_default_an");
        } else {
            barDrawable = SkinStrings.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_005_default_an");
        }

        // With scale width 1.0 and gravity LEFT, the image is cut from the right by the level the
        // bar sets, so progress at half the maximum shows the left half; -1 leaves the height
        // unscaled.
        ScaleDrawable progressDrawable = new ScaleDrawable(barDrawable,
                Gravity.LEFT,
                1.0f, -1);

        // The three layer ids let the SeekBar find each layer by the standard background,
        // secondaryProgress and progress ids, so its level lands on the scaled image layer.
        LayerDrawable layerDrawable = new LayerDrawable(
                new Drawable[]{backgroundColor, secondaryProgressColor, progressDrawable});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        strengthSeekBar.setVisibility(View.VISIBLE);
        // Progress is set before the drawable is swapped, so the new drawable takes the current
        // level when it is attached.
        strengthSeekBar.setProgress(percent);
        strengthSeekBar.setProgressDrawable(layerDrawable);

        // Restore bounds of original drawable
        strengthSeekBar.getProgressDrawable().setBounds(bounds);
    }

    /**************************************************************************************************
     * set Listeners
     **************************************************************************************************/
    public void setNextClickListener(){
        // Taps go through onNextClicked, the same routing method the fragment overrides from its
        // base class.
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNextClicked();
            }
        });

    }

    /**************************************************************************************************
     * Apply Skin
     **************************************************************************************************/
    public void applySkin() {
        // Font first, then colors; both need the views from loadModels, so this method runs after
        // it in onCreateView.
        applyButtonFont();
        applyColors();
    }

    private void applyButtonFont() {
        // Only the Next button's font changes here; the strength text gets its font when it is
        // filled in refreshWifiStrength.
        if (AppConfig.fontSkinEnabled) {
            FontConfig config = FontConfig.getInstance();
            FontManager.getInstance().applyFont(nextButton, config.getButtonFont());
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyColors() {
        // TextViews
        wifiStrengthTip.setTextColor(ThemeColors.primaryTextColor);
        wifiWeakTip.setTextColor(ThemeColors.primaryTextColor);

        // Theme
        applyTheme(rootView);

        // The button takes the theme's text color and a gradient from the theme's start to end
        // button colors, laid onto the btn_background resource.
        nextButton.setTextColor(ThemeColors.buttonTextColor);
        Drawable background = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        background = SkinStrings.copyDrawable(background);
        background = SkinStrings.applyBackground(background, SkinStrings.createGradient(ThemeColors.buttonColorStart, ThemeColors.buttonColorEnd));
        nextButton.setBackground(background);

        // Images
        applySuccessImage();
    }

    private void applySuccessImage() {
        // Tinted with the theme's image color; if the drawable or the view is null, the layout's
        // own image stays.
        Drawable successIcon = SkinStrings.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_alternateaddsucess_001_2");
        successIcon = SkinStrings.tintDrawable(WAApplication.instance, successIcon, ThemeColors.imageTintColor);
        if (successIcon != null && successImage != null)
            successImage.setImageDrawable(successIcon);
    }

    /**************************************************************************************************
     * Listener Methods
     **************************************************************************************************/

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
    }

    @Override
    public void onNextClicked() {
        // The base class handles the click first; this method then decides where the setup
        // continues.
        super.onNextClicked();
        if (getActivity() == null) {
            return;
        }
        DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (deviceItem == null) {
            return;
        }

        // A blank name, or one equal to the network SSID, goes to the alias screen first; its
        // result comes back to onActivityResult with request code 1, which continues the flow.
        if ((deviceItem.Name.trim().length() == 0) || deviceItem.Name.equals(deviceItem.ssidName)) {
            // The device is handed to the alias screen through its static field, wrapped with the
            // "upnp" type, rather than through the intent.
            AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", deviceItem);
            Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
            intent.putExtra("fromWPS", "fromWPS");
            startActivityForResult(intent, 1);
            return;
        }

        // From here the voice assistant checks use the application's lastDevice, not the selected
        // device; with no last device the click does nothing further.
        final DeviceItem tmpDevItem = WAApplication.instance.lastDevice;
        if (tmpDevItem == null) {
            return;
        }

        AppLogger.log("AMAZON-ALEXA", getFragmentName() + "deviceItem.Name: " + tmpDevItem.Name + "   " + tmpDevItem.devStatus.alexa_ver);
        // The order sets priority: Alexa, then tvs, then dueros. Each needs a non-empty version
        // string and its config flag, so a device with Alexa and tvs versions and both flags on
        // goes to Alexa.
        if (!StringUtils2.isEmpty(WAApplication.instance.lastDevice.devStatus.alexa_ver) && AppConfig.alexaEnabled) {
            loginAmazonAccount(tmpDevItem);
        } else if (!StringUtils2.isEmpty(WAApplication.instance.lastDevice.devStatus.tvs_ver) && AppConfig.tvsEnabled) {
            TvsLoginManager.getInstance().login(getActivity(), tmpDevItem);
        } else if (!StringUtils2.isEmpty(WAApplication.instance.lastDevice.devStatus.dueros_ver) && AppConfig.duerosEnabled) {
            requestAlexaLogin(tmpDevItem);
        } else {
            // With no assistant, direct setup that still needs onboarding moves to the network
            // switch screen; otherwise the activity closes.
            if (AppConfig.directSetupEnabled && WifiUtils.isOnboardingRequired()) {
                DirectSwitchNetworkFragment dirctSwitchFragment = new DirectSwitchNetworkFragment();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(dirctSwitchFragment, false);
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result 2 reads the extras; any other pair goes to the last branch,
        // which moves on to network switching or finishing.
        if (requestCode == 1 && resultCode == 2) {
            if (getActivity() == null) {
                return;
            }
            DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
            if (deviceItem == null) {
                return;
            }

            // The extra present names which assistant flow to continue, checked in the order
            // Alexa, tvs, DUEROS; with none, the flow exits as in onNextClicked.
            if (data.hasExtra("Alexa")) {
                boolean loggedIn = data.getBooleanExtra("Alexa", false);
                // With the splash on, a logged-out result that carries a profile opens setup
                // directly, and one without a profile opens the ready page as logged out.
                if (AppConfig.alexaSplashEnabled) {
                    if (loggedIn) {
                        openAmazonPage(deviceItem, true);
                    } else {
                        if (data.hasExtra("AlexaSplash")) {
                            AlexaProfileInfo profile = (AlexaProfileInfo) data.getSerializableExtra("AlexaSplash");
                            openAlexaPage(deviceItem, profile);
                        } else {
                            openAmazonPage(deviceItem, false);
                        }
                    }
                } else {
                    // Without the splash, the ready page opens with the login state the result
                    // returned.
                    openAmazonPage(deviceItem, loggedIn);
                }
            } else if (data.hasExtra("tvs")) {
                TvsLoginManager.getInstance().login(getActivity(), deviceItem);
            } else if (data.hasExtra("DUEROS")) {
                boolean loggedIn = data.getBooleanExtra("DUEROS", false);
                openDuerosPage(deviceItem, loggedIn);
            } else {
                if (AppConfig.directSetupEnabled && WifiUtils.isOnboardingRequired()) {
                    DirectSwitchNetworkFragment dirctSwitchFragment = new DirectSwitchNetworkFragment();
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(dirctSwitchFragment, false);
                } else {
                    getActivity().finish();
                }
            }
        } else {
            // This is the same exit as the plain path in onNextClicked: the network switch screen
            // while onboarding is still required, otherwise finish.
            if (AppConfig.directSetupEnabled && WifiUtils.isOnboardingRequired()) {
                DirectSwitchNetworkFragment dirctSwitchFragment = new DirectSwitchNetworkFragment();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(dirctSwitchFragment, false);
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Shows a loading dialog, asks for the account info, and opens the dueros ready page with
     * loggedIn true only when the reply's msg is "login".
     */
    private void requestAlexaLogin(DeviceItem deviceItem) {
        String loading = SkinStrings.getString("content_Please_wait");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, loading);
        if (handler == null) {
            return;
        }
        // Hide the loading dialog after 20 seconds in any case
        handler.postDelayed(() -> hideLoading(), 20000);
        // The callback closes the dialog itself on both paths; on success, navigation is posted to
        // the main-thread handler rather than run in the callback.
        DuerosAccount.getUserInfo(deviceItem, "ALEXA", new DuerosAccount.LoginCallback() {
            @Override
            public void onSuccess(DuerosLoginInfo loginInfo) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                if (handler == null) {
                    return;
                }
                handler.post(() -> handleLoginInfo(deviceItem, loginInfo));
            }

            private void handleLoginInfo(DeviceItem deviceItem, DuerosLoginInfo loginInfo) {
                // Any msg other than "login" opens the page in the logged-out state.
                openDuerosPage(deviceItem, loginInfo.msg.equals("login"));
            }

            @Override
            public void onError(int code, Exception e) {
                // On error the dialog closes and a failure toast shows; no page is opened, so the
                // user stays on this screen and can press Next again.
                if (e != null) {
                    AppLogger.log("AMAZON-ALEXA", getFragmentName() + " clickDueros getUserInfo failed: " + e.getLocalizedMessage());
                }
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("adddevice_Fail"));
            }
        });
    }

    private void hideLoading() {
        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
    }

    /**
     * The page and its data are built before the activity check; when detached they are dropped
     * and nothing is shown.
     */
    private void openDuerosPage(DeviceItem device, boolean loggedIn) {
        DuerosReadyInfoFragment duerosReadyInfoFragment = new DuerosReadyInfoFragment();
        DuerosDataInfo dataInfo = new DuerosDataInfo(1);
        dataInfo.deviceItem = device;
        // The page replaces this one in the activity's shared add-device frame.
        dataInfo.frameId = R.id.vlink_add_frame;
        duerosReadyInfoFragment.setDataInfo(dataInfo);
        duerosReadyInfoFragment.setLoggedIn(loggedIn);
        if (getActivity() == null) {
            return;
        }
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(duerosReadyInfoFragment, false);
    }

    /**
     * Each callback closes the loading dialog, then posts navigation to the main handler. Not
     * logged in or an error opens the ready page logged out, logged in opens it logged in, and a
     * loaded profile opens setup.
     */
    private void loginAmazonAccount(DeviceItem deviceItem) {
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, null);
        AlexaHelper.checkLoginStatus(deviceItem, new AlexaCallback() {
            @Override
            public void onNotLoggedIn() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        openAmazonPage(deviceItem, false);
                    }
                });
            }

            @Override
            public void onProfileLoaded(AlexaProfileInfo info) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                // A null profile closes the dialog but posts nothing, so the user stays on this
                // screen.
                if (info == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        openAlexaPage(deviceItem, info);
                    }
                });
            }

            @Override
            public void onLoggedIn() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        openAmazonPage(deviceItem, true);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                if (e != null) {
                    AppLogger.log("AMAZON-ALEXA", getFragmentName() + " clickAmazonWithAccount getUserInfo failed: " + e.getLocalizedMessage());
                }
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                // The failure toast is followed by the ready page in the logged-out state, so the
                // flow still moves forward.
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("adddevice_Fail"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        openAmazonPage(deviceItem, false);
                    }
                });
            }
        });
    }

    /**
     * Puts the ready page in the shared add-device frame, marked as reached from this setup flow,
     * with the given login state.
     */
    private void openAmazonPage(DeviceItem deviceItem, boolean loggedIn) {
        AlexaReadyInfoFragment alexaReadyInfoFragment = new AlexaReadyInfoFragment();
        DataInfo info = new DataInfo();
        info.deviceItem = deviceItem;
        info.frameId = R.id.vlink_add_frame;
        alexaReadyInfoFragment.setDeviceInfo(info);
        alexaReadyInfoFragment.setLoggedIn(loggedIn);
        alexaReadyInfoFragment.setFromEasylink(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(alexaReadyInfoFragment, false);
    }

    /**
     * Opens Alexa setup in the shared frame with the loaded profile, always marked as logged in.
     */
    private void openAlexaPage(DeviceItem deviceItem, AlexaProfileInfo profile) {
        AlexaSetupFragment fragment = new AlexaSetupFragment();
        DataInfo info = new DataInfo();
        info.deviceItem = deviceItem;
        info.frameId = R.id.vlink_add_frame;
        fragment.setDeviceInfo(info);
        fragment.setProfileInfo(profile);
        fragment.setLoggedIn(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
    }
}
