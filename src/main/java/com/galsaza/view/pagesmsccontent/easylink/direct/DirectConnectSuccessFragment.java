/*
 * Shows the final page of the direct-link flow once a device has joined the network, then hands
 * the user to the next step. onCreateView takes the selected device from the hosting
 * LinkDeviceAddActivity, syncs its time zone, may start a silent upgrade, and builds the views and
 * theme. onResume either leaves the flow (step index 1) or asks the device for its properties and
 * shows the Wi-Fi strength as text, a warning and a seek bar. Next, or a return from the alias
 * screen, opens an assistant login page chosen from status version strings, extras and AppConfig
 * flags, or a switch-network page, or finishes the activity. Assistant callbacks post their
 * navigation through the shared handler.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.silentupgrade.SilentUpgradeSender;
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

import config.AppConfig;
import config.ThemeColors;

public class DirectConnectSuccessFragment extends BaseLinkFragment {
    /**
     * Kept across onCreateView calls so the layout is inflated only once; the setup steps after
     * inflation still run on every call, against this same tree.
     */
    View rootView;
    Resources resources = WAApplication.instance.getResources();
    SeekBar strengthSeekBar;
    private TextView strengthTip;
    private TextView weakTip;
    private Button nextButton;
    private ImageView successImage;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that built it; the
     * login callbacks post page changes through it.
     */
    private Handler handler = new Handler();
    /**
     * Set in onCreateView from the activity's selected device; fetchSignalStrength does nothing
     * while it is null.
     */
    DeviceItem deviceItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_connect_success, null);
        }

        // Assumes the host is LinkDeviceAddActivity; any other host makes this cast throw.
        deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        registerDevice();
        if (AppConfig.silentUpgradeEnabled) {
            SilentUpgradeSender.startSilentUpgrade(deviceItem, "2:0", "5:0", null);
        }

        // initViews must come first: setListeners and initTheme use nextButton, strengthTip and
        // weakTip, which are only looked up there.
        initViews();

        setListeners();

        initTheme();

        return rootView;
    }

    @Override
    public void onResume() {
    	super.onResume();
        // At step index 1 the page does not stay: it finishes when the registry already holds
        // devices, otherwise it returns to the search step, and no strength reading is requested.
        if (LinkDeviceAddActivity.currentStepIndex == 1) {
            if (getActivity() == null) {
                // Returning here also skips deleteWifiConfig below; in every other case it runs
                // after the branch.
                return;
            }
            if (DeviceRegistry.getInstance().hasDevices()) {
                getActivity().finish();
            } else {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
            }
        } else {
            fetchSignalStrength();
        }
        deleteWifiConfig();
    }

    /**
     * Converts the reported rssi to a percentage and feeds one value to the text, the warning and
     * the bar. Example: a result of 40 shows "40%" in the template, makes the warning visible and
     * draws the 34–66 image at progress 40.
     */
    private void fetchSignalStrength() {
        if (deviceItem == null) {
            return;
        }
        DeviceCommands.fetchDeviceProperty(deviceItem, new DeviceCommands.PropertyCallback() {
            @Override
            public void onResult(String source, DeviceProperty deviceProperty) {
                AppLogger.instance.log("DIRECT-LINK", "FragDirectConnectSuccess requestDeviceProperty success: " + source);
                int level = WifiUtils.rssiToPercent(deviceProperty.rssi);
                String value = level + "%";
                String tip = SkinStrings.getString("adddevice_Current_Wi_Fi_strength_of_device___");
                // With custom fonts the font is applied and the text set directly; otherwise
                // SkinViews sets it with flag 0, as initViews does.
                if (AppConfig.customFontEnabled) {
                    FontManager.getInstance().applyFont(strengthTip, FontConfig.getInstance().getTextFont());
                    strengthTip.setText(String.format(tip, value));
                } else {
                    SkinViews.setSkinText(strengthTip, String.format(tip, value), 0);
                }

                // 50 counts as weak, so 50 shows the warning and 51 hides it.
                if (level <= 50) {
                    weakTip.setVisibility(View.VISIBLE);
                } else {
                    weakTip.setVisibility(View.INVISIBLE);
                }

                setStrengthProgress(level);
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure nothing on screen changes, so the tip keeps the loading text set by
                // initViews.
                if (throwable != null) {
                    AppLogger.instance.log("DIRECT-LINK", "FragDirectConnectSuccess requestDeviceProperty failed: " + throwable.getLocalizedMessage());
                }
            }
        });
    }

	/**
	 * Reads the selected device from the activity again instead of using the field, and skips the
	 * time-zone sync when the fragment is detached or no device is selected.
	 */
	private void registerDevice(){
    	if (getActivity() == null){
    		return;
    	}
        DeviceItem deviceItem = ((LinkDeviceAddActivity)getActivity()).getSelectedDevice();
        if(deviceItem != null){
            DeviceCommands.syncTimeZone(deviceItem);
        }
    }

    /**
     * Finds the views and fills in placeholder text. The warning joins three skin strings with
     * newlines and stays hidden until a reading arrives. The strength template is filled with a
     * loading string instead of a percentage. The header shows an upper-cased title and hides its
     * own next and previous controls, so the footer button is the way forward.
     */
    public void initViews() {
        strengthSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_strength);
        strengthTip = (TextView) rootView.findViewById(R.id.wifi_strength_tip);
        weakTip = (TextView) rootView.findViewById(R.id.wifi_strength_tip_wifiweak);
        successImage = (ImageView) rootView.findViewById(R.id.vezlink_success_imga);

        String weak = SkinStrings.getString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_") + "\n"
            + SkinStrings.getString("adddevice_1_Please_move_the_device_closer_to_the_router") + "\n"
            + SkinStrings.getString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");

        SkinViews.setSkinText(weakTip, weak, -1);
        weakTip.setVisibility(View.INVISIBLE);

        nextButton = (Button) rootView.findViewById(R.id.btn_connect_success_next);

        String tip = SkinStrings.getString("adddevice_Current_Wi_Fi_strength_of_device___");
        SkinViews.setSkinText(strengthTip, String.format(tip, SkinStrings.getString("adddevice_Loading____")), 0);
        nextButton.setText(SkinStrings.getString("adddevice_Next"));

        setTitleVisible(rootView, true);
        setNextVisibleOrInvisible(rootView, false);
        setPrevVisibleOrInvisible(rootView, false);
        setTitle(rootView, SkinStrings.getString("adddevice_Connected").toUpperCase());
    }

    /**
     * Replaces the seek bar's progress drawable with one whose image depends on the level. The old
     * bounds are saved first and applied to the new LayerDrawable at the end, because a new
     * drawable has no bounds of its own.
     */
    private void setStrengthProgress(int strength) {
        Rect rect = strengthSeekBar.getProgressDrawable().getBounds();
        ColorDrawable grayDrawable = new ColorDrawable(Color.TRANSPARENT);
        ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        // The progress image depends on the signal level
        Drawable greenDrawable;
        // Buckets: 0–33 uses image 003, 34–66 uses 004, 67–99 uses 005_1, and 100 or more uses
        // 005. Example: 66 uses 004 and 67 uses 005_1.
        if (strength <= 33) {
            greenDrawable = SkinStrings.getDrawable(WAApplication.instance, Color.TRANSPARENT, "deviceaddflow_addsucess_003_default_an");
        } else if (strength <= 66) {
            greenDrawable = SkinStrings.getDrawable(WAApplication.instance, Color.TRANSPARENT, "deviceaddflow_addsucess_004_default_an");
        } else if (strength < 100) {
            greenDrawable = SkinStrings.getDrawable(WAApplication.instance, Color.TRANSPARENT, "deviceaddflow_addsucess_005_1_default_an");
        } else {
            greenDrawable = SkinStrings.getDrawable(WAApplication.instance, Color.TRANSPARENT, "deviceaddflow_addsucess_005_default_an");
        }


        Drawable[] layers = new Drawable[3];
        // The ProgressBar sets the progress layer's level from its progress. With LEFT gravity,
        // width scale 1 and height scale -1, the image is clipped to a left-anchored width
        // proportional to the level, and its height is left as is.
        ScaleDrawable progressDrawable = new ScaleDrawable(greenDrawable, Gravity.LEFT, 1, -1);
        // The background and secondary layers are transparent, so only the progress image is
        // visible.
        layers[0] = grayDrawable;
        layers[1] = transparentDrawable;
        layers[2] = progressDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // These ids let the SeekBar find each layer by role, above all the progress layer it
        // scales.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        strengthSeekBar.setVisibility(View.VISIBLE);
        strengthSeekBar.setProgress(strength);
        strengthSeekBar.setProgressDrawable(layerDrawable);
        // Restores the bounds saved at the start of the method.
        strengthSeekBar.getProgressDrawable().setBounds(rect);
    }

    public void setListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClicked();
            }
        });
    }

    public void initTheme() {
        applyButtonFont();
        applyColors();
    }

    private void applyButtonFont() {
        if (AppConfig.customFontEnabled) {
            FontManager.getInstance().applyFont(nextButton, FontConfig.getInstance().getButtonFont());
        }
    }

    /**
     * Colors both tips, applies the base theme, and tints the button background with a color list
     * built from the normal and pressed button colors, then refreshes the success image.
     */
    @TargetApi(21)
    private void applyColors() {
        strengthTip.setTextColor(ThemeColors.contentTextColor);
        weakTip.setTextColor(ThemeColors.contentTextColor);
        applyTheme(rootView);
        nextButton.setTextColor(ThemeColors.buttonTextColor);
        Drawable backgroundDrawable = SkinStrings.tintDrawable(
                SkinStrings.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background)),
                SkinStrings.createColorList(ThemeColors.buttonColor, ThemeColors.buttonPressedColor));
        nextButton.setBackground(backgroundDrawable);
        updateSuccessImage();
    }

    /**
     * Tints the skin image with the icon color, and sets it only when the drawable and the image
     * view both exist.
     */
    private void updateSuccessImage() {
        Drawable drawable = SkinStrings.getDrawable(WAApplication.instance, Color.TRANSPARENT, "deviceaddflow_alternateaddsucess_001_2");
        drawable = SkinStrings.tintWithColor(WAApplication.instance, drawable, ThemeColors.iconTintColor);
        if (drawable != null && successImage != null) {
            successImage.setImageDrawable(drawable);
        }
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
    }

    /**
     * A blank name (for example "  ", empty after trim) or a name equal to ssidName sends the user
     * to alias setting first. Otherwise the choice uses WAApplication.lastDevice, not the selected
     * device, and nothing happens if it is null. Branches are tried in order: alexa_ver, tvs_ver,
     * dueros_ver (each needs a non-empty version and its AppConfig flag), then switch network,
     * then finish.
     */
    @Override
    public void onNextClicked() {
        super.onNextClicked();
        DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (deviceItem == null) {
            return;
        }
        if (deviceItem.Name.trim().length() == 0 || deviceItem.Name.equals(deviceItem.ssidName)) {
            AppLogger.instance.log("DIRECT-LINK", "FragDirectConnectSuccess  invoke AliasSetting Activity");
            // The alias screen receives its device through this static field, which must be set
            // before the activity starts.
            AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", deviceItem);
            Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
            intent.putExtra("fromWPS", "fromWPS");
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(intent, 1);
        } else {
            DeviceItem item = WAApplication.instance.lastDevice;
            if (item == null) {
                return;
            }
            AppLogger.instance.log("EZLINK", "FragDirectConnectSuccess login alexa|tvs|dueros|switch network.");
            if (!StringUtils2.isEmpty(WAApplication.instance.lastDevice.devStatus.alexa_ver) && AppConfig.alexaEnabled) {
                AppLogger.instance.log("EZLINK", "FragDirectConnectSuccess invoke amazon login request, "+item.devStatus.alexa_ver);
                loginAlexa(item);
            } else if (!StringUtils2.isEmpty(WAApplication.instance.lastDevice.devStatus.tvs_ver) && AppConfig.tvsEnabled) {
                AppLogger.instance.log("EZLINK", "FragDirectConnectSuccess invoke tvs login request, "+item.devStatus.tvs_ver);
                TvsLoginManager.getInstance().startLogin(getActivity(), item);
            } else if (!StringUtils2.isEmpty(WAApplication.instance.lastDevice.devStatus.dueros_ver) && AppConfig.duerosEnabled) {
                AppLogger.instance.log("EZLINK", "FragDirectConnectSuccess invoke dueros_ver login request, "+item.devStatus.dueros_ver);
                loginDueros(item);
            } else if (AppConfig.switchNetworkEnabled && WifiUtils.canSwitchNetwork()) {
                AppLogger.instance.log("EZLINK", "FragDirectConnectSuccess Switch network");
                DirectSwitchNetworkFragment fragment = new DirectSwitchNetworkFragment();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
            } else {
                AppLogger.instance.log("EZLINK", "FragDirectConnectSuccess direct network ended.");
                getActivity().finish();
            }
        }
    }

    /**
     * Only request code 1 with result code 2 reads the extras; any other result goes straight to
     * switch network or finish. The extras are checked in the order "Alexa", "tvs", "DUEROS". With
     * the splash flag on, an auto-login true opens the ready page as logged in, otherwise an
     * "AlexaSplash" profile opens the setup page, otherwise the ready page opens as not logged in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 2) {
            DeviceItem item = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
            if (item == null) {
                return;
            }
            
            if(data.hasExtra("Alexa")){
                boolean autologin = data.getBooleanExtra("Alexa", false);
                if(AppConfig.alexaSplashEnabled){
                    if(autologin){
                        openAmazonPage(item, true);
                    }
                    else if(data.hasExtra("AlexaSplash")){
                        AlexaProfileInfo splash = (AlexaProfileInfo) data.getSerializableExtra("AlexaSplash");
                        openAlexaPage(item, splash);
                    }
                    else {
                        openAmazonPage(item, false);
                    }
                }else {
                    openAmazonPage(item, autologin);
                }
                
            }
            else if(data.hasExtra("tvs")){
                TvsLoginManager.getInstance().startLogin(getActivity(), item);
            }
            else if(data.hasExtra("DUEROS")){
                boolean autologin = data.getBooleanExtra("DUEROS", false);
                openDuerosPage(item, autologin);
            }else if (AppConfig.switchNetworkEnabled && WifiUtils.canSwitchNetwork()) {
                DirectSwitchNetworkFragment fragment = new DirectSwitchNetworkFragment();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
            } else {
                getActivity().finish();
            }
            
        } else {
            if (AppConfig.switchNetworkEnabled && WifiUtils.canSwitchNetwork()) {
                DirectSwitchNetworkFragment fragment = new DirectSwitchNetworkFragment();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Shows a loading dialog and schedules a dismissal after 20000 ms in case no reply comes. That
     * dismissal is not cancelled, so it still runs after a reply.
     */
    private void loginDueros(DeviceItem deviceItem) {
    	String str = SkinStrings.getString("content_Please_wait");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, str);
        if (handler == null) {
        	return;
        }
        // Hide the loading dialog if no reply arrives in time
        handler.postDelayed(() -> { dismissLoading(); }, 20000);
        // The account reply is handled on the handler thread: success opens the ready page, logged
        // in only when msg equals "login"; an error hides the dialog, shows a failure toast and
        // stays on this page.
        DuerosAccount.getUserInfo(deviceItem, "ALEXA", new DuerosAccount.LoginCallback() {
            @Override
            public void onSuccess(DuerosLoginInfo duerosLoginInfo) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                if (handler == null) {
                	return;
                }
                handler.post(() -> { handleLoginInfo(deviceItem, duerosLoginInfo); });
            }

            private void handleLoginInfo(DeviceItem deviceItem, DuerosLoginInfo duerosLoginInfo) {
                openDuerosPage(deviceItem, duerosLoginInfo.msg.equals("login"));
            }

            @Override
            public void onError(int responseCode, Exception e) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("adddevice_Fail"));
            }
        });
    }

    private void dismissLoading() {
        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
    }

    /**
     * The next page is given the same container id, vlink_add_frame, so it replaces this fragment
     * in place; nothing is shown if the fragment has detached while the page was being built.
     */
    private void openDuerosPage(DeviceItem deviceItem, boolean isLogined) {
        DuerosReadyInfoFragment fragment = new DuerosReadyInfoFragment();
        DuerosDataInfo dataInfo = new DuerosDataInfo(1);
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        fragment.setDataInfo(dataInfo);
        fragment.setLoggedIn(isLogined);
        if (getActivity() == null) {
        	return;
        }
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
    }

    /**
     * Maps each login state to a page, always hiding the dialog first: not logged in opens the
     * ready page without login; a loaded profile opens the setup page, but a null profile
     * navigates nowhere; logged in opens the ready page as logged in; an error shows a toast and
     * then opens the ready page without login.
     */
    private void loginAlexa(DeviceItem deviceItem) {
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
            	if (info == null)return;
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
            	WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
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
     * Marked as coming from the easy-link flow; the activity check comes after the fragment is
     * built, so a detached fragment just drops it.
     */
    private void openAmazonPage(DeviceItem deviceItem, boolean islogged) {
        AlexaReadyInfoFragment fragment = new AlexaReadyInfoFragment();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        fragment.setDeviceInfo(dataInfo);
        fragment.setLoggedIn(islogged);
        fragment.setFromEasylink(true);
        if (getActivity() == null) {
            return;
        }
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
    }
    
    /**
     * Shows the setup page with the loaded profile, in the same container.
     */
    private void openAlexaPage(DeviceItem deviceItem, AlexaProfileInfo info) {
        AlexaSetupFragment fragment = new AlexaSetupFragment();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        fragment.setDeviceInfo(dataInfo);
        fragment.setProfileInfo(info);
        fragment.setFromEasylink(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
    }

}
