/*
 * Shows the last screen of BLE speaker setup and decides where the user goes next. initViews reads
 * the selected device from LinkDeviceAddActivity and may start a silent upgrade on it. onResume
 * leaves the screen when the activity's step index is 1, and otherwise requests the device's
 * properties. The continue button runs onNextClicked. It sends a device whose name is blank or
 * equal to its SSID to AliasSettingActivity, and otherwise routes to the Alexa, tvs or Dueros flow
 * or finishes. onActivityResult turns the rename result into one of those same screens, the
 * direct-link network switch, or finish. Login callbacks are posted through handler before any
 * fragment is swapped into vlink_add_frame.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.connect;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectSwitchNetworkFragment;
import com.skin.SkinStrings;
import config.AppConfig;
import config.ThemeColors;

/**
 * Several methods cast getActivity() to LinkDeviceAddActivity without checking, so this fragment
 * must be hosted there.
 */
public class ConnectSuccessFragment extends BleLinkBaseFragment {

    ImageView iconBgView;
    ImageView iconView;

    TextView infoText;
    Button continueButton;

    /**
     * Filled in initViews from the activity's selected device and used by the property request in
     * onResume. onNextClicked and onActivityResult read the selected device again instead of this
     * copy.
     */
    DeviceItem deviceItem = null;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. The Alexa and Dueros callbacks use it to run fragment changes on
     * that thread.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before listeners and colors are applied, because setupListeners and
        // applyTheme both use the fields that initViews fills.
        rootView = inflater.inflate(R.layout.frag_blelink2_connect_success, null);
        this.initViews();
        setupListeners();
        applyTheme();
        return rootView;
    }

    @Override
    public void initViews() {
        super.initViews();

        // get UI references
        iconBgView = rootView.findViewById(R.id.iv_icon_bg);
        iconView = rootView.findViewById(R.id.iv_icon);
        infoText = rootView.findViewById(R.id.tv_info1);
        continueButton = rootView.findViewById(R.id.btn_continue);

        // set strings
        infoText.setText(SkinStrings.getString("newble_030"));
        continueButton.setText(SkinStrings.getString("newble_031"));

        // A null selected device leaves deviceItem null, which also skips the upgrade below.
        deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        // The silent upgrade starts only when the config flag is on and a device was selected. If
        // either check fails, the method returns with nothing else done.
        if (!AppConfig.silentUpgradeEnabled || deviceItem == null) {
            return;
        }

        // Runs on every view creation, because initViews is called from onCreateView.
        SilentUpgradeSender.startSilentUpgrade(deviceItem, "2:0", "5:0", null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the activity's shared step index is 1, the screen is not refreshed. The activity
        // finishes if the registry already holds a device, and otherwise switches to the device
        // search step.
        if (LinkDeviceAddActivity.currentStepIndex == 1) {
            if (getActivity() == null) {
                return;
            }
            if (DeviceRegistry.getInstance().hasDevices()) {
                getActivity().finish();
            } else {
                ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
            }
            return;
        }

        // Reached only when the step index is not 1.
        applyBackground();
    }

    private void applyBackground() {
        DeviceItem deviceItem = this.deviceItem;
        // Both callbacks have empty bodies, so neither the reply nor an error changes anything on
        // this screen.
        DeviceCommands.fetchDeviceProperty(deviceItem, new DeviceCommands.PropertyCallback() {
            @Override
            public void onResult(String ip, DeviceProperty deviceProperty) {

            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();

        if (getActivity() == null) {
            return;
        }

        // The device is read again from the activity rather than from the field, so a selection
        // made after initViews is used.
        DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (deviceItem == null) {
            return;
        }

        // A device counts as already named when its Name is non-blank and differs from ssidName.
        // Example: Name "Kitchen" with ssidName "Speaker_01" goes to voice setup, while Name
        // "Speaker_01" or "  " falls through to the rename screen below.
        if (!(deviceItem.Name.trim().length() == 0 || deviceItem.Name.equals(deviceItem.ssidName))) {
            AppLogger.info("BLE-SETUP", getFragmentName() + "choose resource");
            // Voice-assistant routing uses the application's lastDevice, not the selected device.
            // Without a lastDevice this click does nothing.
            DeviceItem mSelectedDevice = WAApplication.instance.lastDevice;
            if (mSelectedDevice == null) {
                return;
            }
            AppLogger.info("BLE-SETUP", getFragmentName() + "deviceItem.Name: " + mSelectedDevice.Name + "   " + mSelectedDevice.devStatus.alexa_ver);
            // When several versions are reported, the order decides: a non-empty alexa_ver wins,
            // then tvs_ver, then dueros_ver, each only if its config flag is on. With none of
            // them, the activity finishes.
            if (!StringUtils2.isEmpty(WAApplication.instance.lastDevice.devStatus.alexa_ver) && AppConfig.alexaEnabled) {
                startAlexaLogin(mSelectedDevice);
            } else if (!StringUtils2.isEmpty(WAApplication.instance.lastDevice.devStatus.tvs_ver) && AppConfig.tvsEnabled) {
                TvsLoginManager.getInstance().startLogin(getActivity(), mSelectedDevice);
            } else if (!StringUtils2.isEmpty(WAApplication.instance.lastDevice.devStatus.dueros_ver) && AppConfig.duerosEnabled) {
                startDuerosLogin(mSelectedDevice);
            } else {
                /**
                 * 链接成功，回到彩页或者列表
                 */
                getActivity().finish();
            }
            return;
        }

        AppLogger.info("BLE-SETUP", getFragmentName() + "come to rename");
        // prompt rename activity
        AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", deviceItem);
        Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
        intent.putExtra("fromWPS", "fromWPS");
        // Request code 1 is the value onActivityResult checks to recognise the rename result.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // if renaming device, it would be back
        if (requestCode == 1 && resultCode == 2) {
            AppLogger.info("BLE-SETUP", getFragmentName() + "coming back to choose resource");
            if (getActivity() == null) {
                return;
            }
            DeviceItem deviceItem = ((LinkDeviceAddActivity)getActivity()).getSelectedDevice();
            if (deviceItem == null) {
                return;
            }

            if (data.hasExtra("Alexa")) {
                boolean isLogin = data.getBooleanExtra("Alexa", false);
                // With the splash option on, a logged-in result shows the ready screen. A result
                // carrying an AlexaSplash profile shows the setup splash, and anything else shows
                // the ready screen as not logged in. With the option off, the login flag goes
                // straight to the ready screen.
                if (AppConfig.alexaSplashEnabled) {
                    AppLogger.info("BLE-SETUP", getFragmentName() + "alexa login:" + isLogin);
                    if (isLogin) {
                        showAmazonLogin(deviceItem, true);
                    } else if (data.hasExtra("AlexaSplash") == true) {
                        AppLogger.info("BLE-SETUP", getFragmentName() + "goto AlexaSplash");
                        AlexaProfileInfo profileInfo = (AlexaProfileInfo) data.getSerializableExtra("AlexaSplash");
                        showAmazonSplash(deviceItem, profileInfo);
                    } else {
                        showAmazonLogin(deviceItem, false);
                    }
                } else {
                    showAmazonLogin(deviceItem, isLogin);
                }
            } else if (data.hasExtra("tvs")) {
                TvsLoginManager.getInstance().startLogin(getActivity(), deviceItem);
            } else if (data.hasExtra("DUEROS")) {
                boolean isLogin = data.getBooleanExtra("DUEROS", false);
                showDuerosLogin(deviceItem, isLogin);
            } else if (AppConfig.directLinkEnabled && WifiUtils.isDirectLinkMode()) {
                DirectSwitchNetworkFragment fragment = new DirectSwitchNetworkFragment();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
            } else {
                getActivity().finish();
            }
        } else {
            // Any other result, including a cancelled rename, skips the voice-assistant screens
            // entirely.
            if (AppConfig.directLinkEnabled && WifiUtils.isDirectLinkMode()) {
                DirectSwitchNetworkFragment fragment = new DirectSwitchNetworkFragment();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
            } else {
                /**
                 * 链接成功，回到彩页或者列表
                 */
                getActivity().finish();
            }
        }
    }

    @Override
    public void setupListeners() {
        super.setupListeners();

        // The continue button is the only way into onNextClicked from this layout.
        this.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
    }

    @Override
    public void applyTheme() {
        // Text colors are set first, then the button's background tint. Both helpers check their
        // views for null, so this does nothing harmful before initViews.
        super.applyTheme();
        initBluetoothAdapter();
        ensureBleReady();
    }

    private void initBluetoothAdapter() {
        if (infoText != null) {
            infoText.setTextColor(ThemeColors.fontColor);
        }
        if (continueButton != null) {
            continueButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    private void ensureBleReady() {
        // The normal and pressed theme colors form the state list. If it comes back null, the
        // wrapped drawable is used without a tint.
        ColorStateList stateList = SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);

        Drawable drawable = getResources().getDrawable(R.drawable.btn_background);
        drawable = SkinStrings.wrapDrawable(drawable);
        if (stateList != null) {
            drawable = SkinStrings.tintDrawable(drawable, stateList);
        }

        if (drawable != null && continueButton != null) {
            // Bounds are set to the drawable's minimum size before it becomes the button
            // background.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            continueButton.setBackground(drawable);
        }
    }

    /**
    * 加载Dueros登录数据
    */
    private void startDuerosLogin(final DeviceItem deviceItem) {
        String strLinkLoading = SkinStrings.getString("BLE_Please_wait");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, strLinkLoading);
        if (handler == null) {
            return;
        }
        // The dialog is hidden after 20 000 ms even if the account call never answers. The
        // callbacks below also hide it, so a second hide can follow.
        handler.postDelayed(() -> hideLoadingDialog(), 20_000);

        // onSuccess posts through handler before swapping fragments. onError only hides the dialog
        // and shows a toast, so the user stays on this screen.
        DuerosAccount.getUserInfo(deviceItem, "ALEXA", new DuerosAccount.LoginCallback() {
            @Override
            public void onSuccess(DuerosLoginInfo duerosLoginInfo) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                if (handler == null) {
                    return;
                }
                handler.post(() -> handleLoginResult(deviceItem, duerosLoginInfo));
            }

            private void handleLoginResult(DeviceItem deviceItem, DuerosLoginInfo duerosLoginInfo) {
                // The device counts as logged in only when the returned msg equals "login". Any
                // other msg opens the Dueros ready screen as not logged in.
                showDuerosLogin(deviceItem, duerosLoginInfo.msg.equals("login"));
            }

            @Override
            public void onError(int s, Exception e) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                String strLinkFail = SkinStrings.getString("adddevice_Fail");
                WAApplication.instance.showToast(getActivity(), true, strLinkFail);
            }
        });
    }

    private void hideLoadingDialog() {
        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
    }

    /**
    * Dueros登录流程
    */
    private void showDuerosLogin(DeviceItem deviceItem, boolean isLogin) {
        // The screen is built before the activity check, so a detached fragment builds it and then
        // returns without showing it.
        DuerosReadyInfoFragment duerosInfoFragment = new DuerosReadyInfoFragment();
        DuerosDataInfo duerosInfo = new DuerosDataInfo(1);
        duerosInfo.deviceItem = deviceItem;
        duerosInfo.frameId = R.id.vlink_add_frame;
        duerosInfoFragment.setDataInfo(duerosInfo);
        duerosInfoFragment.setLoggedIn(isLogin);
        if (getActivity() == null) {
            return;
        }
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(duerosInfoFragment, false);
    }

    /**
    * 加载Alexa登录数据
    */
    private void startAlexaLogin(final DeviceItem deviceItem) {

        // The dialog is shown with no text, and every callback below hides it before doing
        // anything else.
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, null);
        AlexaHelper.checkLoginStatus(deviceItem, new AlexaCallback() {
            @Override
            public void onNotLoggedIn() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.info("BLE-SETUP", getFragmentName() + "AlexaPresenter.getUserInfo:zentaliaSplash");
                        showAmazonLogin(deviceItem, false);
                    }
                });
            }

            @Override
            public void onProfileLoaded(AlexaProfileInfo profileInfo) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

                // A null profile hides the dialog and shows no new screen, leaving the user on
                // this page.
                if (profileInfo == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.info("BLE-SETUP", getFragmentName() + "AlexaPresenter.getUserInfo:amazonSplash");
                        showAmazonSplash(deviceItem, profileInfo);
                    }
                });
            }

            @Override
            public void onLoggedIn() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.info("BLE-SETUP", getFragmentName() + "AlexaPresenter.getUserInfo:userAlreadyLogged");
                        showAmazonLogin(deviceItem, true);
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                // On error the user sees a failure toast and is then still taken to the ready
                // screen as not logged in.
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                String strLinkFail = SkinStrings.getString("adddevice_Fail");
                WAApplication.instance.showToast(getActivity(), true, strLinkFail);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.info("BLE-SETUP", getFragmentName() + "AlexaPresenter.getUserInfo:onFailure");
                        showAmazonLogin(deviceItem, false);
                    }
                });
            }
        });
    }

    private void showAmazonSplash(DeviceItem deviceItem, AlexaProfileInfo profileInfo) {
        AlexaSetupFragment alexaSplashFrag = new AlexaSetupFragment();
        DataInfo newDeviceInfo = new DataInfo();
        newDeviceInfo.deviceItem = deviceItem;
        newDeviceInfo.frameId = R.id.vlink_add_frame;
        alexaSplashFrag.setDeviceInfo(newDeviceInfo);
        // The splash receives the profile loaded by the login check and is marked as reached from
        // the easylink flow.
        alexaSplashFrag.setProfileInfo(profileInfo);
        alexaSplashFrag.setFromEasylink(true);

        if (getActivity() == null) {
            return;
        }
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(alexaSplashFrag, false);
    }

    private void showAmazonLogin(DeviceItem deviceItem, boolean isLogin) {
        AlexaReadyInfoFragment alexaInfoFragment = new AlexaReadyInfoFragment();
        DataInfo newDeviceInfo = new DataInfo();
        newDeviceInfo.deviceItem = deviceItem;
        newDeviceInfo.frameId = R.id.vlink_add_frame;
        alexaInfoFragment.setDeviceInfo(newDeviceInfo);
        // isLogin tells the ready screen whether the device already has a login, as reported by
        // the login check or the rename result.
        alexaInfoFragment.setLoggedIn(isLogin);
        alexaInfoFragment.setFromEasylink(true);

        if (getActivity() == null) {
            return;
        }
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(alexaInfoFragment, false);
    }

}
