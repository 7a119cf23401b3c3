/*
 * Shows the logged-in account and lets the user bind the host activity's current device to it, log
 * out, or start a password change. Binding sends the device through DeviceRegistrar behind a
 * loading dialog. On success it either closes the host after a delay or opens the success screen,
 * depending on AppConfig.closeAfterBind. Logout and password change go through IotAccountService
 * and read a result code from the JSON reply, where "0" means success. Each callback dismisses the
 * loading dialog before acting on the result.
 */
package com.galsaza.view.iotaccountcontrol;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.skin.SkinStrings;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import com.galsaza.view.iotaccountcontrol.registration.DeviceRegistrar;
import com.galsaza.view.iotaccountcontrol.registration.IotResponseParser;

import config.AppConfig;
import config.ThemeColors;

public class IotBindDeviceFragment extends BaseIotFragment {
    private final String logTag = " FragIOTBindDeviceEDGE ";

    private Button  backButton, bindButton;
    private RelativeLayout headerLayout;
    private LinearLayout contentLayout;
    private TextView titleView, usernameLabel, accountLabel, usernameText, logoutText, changePasswordText;

    private View rootView = null;
    private Handler handler = new Handler();

    public IotBindDeviceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and cached; initViews must run first, since setListeners and
        // setupView use the views it finds.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_iot_add_device_default, null);

            initViews();
            setListeners();
            setupView();
            bindHeaderButtons(rootView);
        }
        return rootView;
    }

    public void initViews() {
        setHeaderTitle(rootView, SkinStrings.getString("BIND DEVICE"));
        setBackVisible(rootView, true);
        setMoreVisible(rootView, false);

        headerLayout = rootView.findViewById(R.id.vheader);
        backButton = rootView.findViewById(R.id.vback);
        titleView = rootView.findViewById(R.id.vtitle);
        contentLayout = rootView.findViewById(R.id.content);
        bindButton = rootView.findViewById(R.id.btn_bind);
        usernameLabel = rootView.findViewById(R.id.txt_username_label0);
        accountLabel = rootView.findViewById(R.id.txt_username_label1);
        usernameText = rootView.findViewById(R.id.txt_username);
        logoutText = rootView.findViewById(R.id.txt_logout);
        changePasswordText = rootView.findViewById(R.id.txt_changepassword);

        // The stored username is shown only when non-empty; otherwise the text view keeps whatever
        // the layout sets.
        String name = IOTLocalPreference.Companion.getUsername();
        if (!StringUtils2.isEmpty(name)) {
            usernameText.setText(name);
        }

        // These views are used without null checks here, in setListeners and in applyThemeColors,
        // so the layout must contain them.
        usernameLabel.setText(SkinStrings.getString("iot_Your_device_is_not_binded__nClick_the___Binding_Device___button_to_complete_the_operation__n__n_Afte"));
        accountLabel.setText(SkinStrings.getString("iot_Current_device_login_account_"));
        bindButton.setText(SkinStrings.getString("iot_Binding_device"));
        logoutText.setText(SkinStrings.getString("iot_Log_out"));
        changePasswordText.setText(SkinStrings.getString("iot_Change_password"));
    }

    @Override
    public void onBackAction() {
        // When this screen sits on the back stack, the activity routes back presses here and the
        // whole host closes. As the root screen it falls under the activity's two-press exit
        // instead.
        super.onBackAction();
        ((AccountLoginActivity) getActivity()).closeActivity();
    }

    public void setListeners() {
        bindButton.setOnClickListener(this::onBindClicked);
        logoutText.setOnClickListener(this::onLogoutClicked);
        changePasswordText.setOnClickListener(this::onChangePasswordClicked);
    }

    private void onBindClicked(View view) {
        registerDevice();
    }

    private void onLogoutClicked(View view) {
        logout();
    }

    private void onChangePasswordClicked(View view) {
        // The change-password link reuses the forgot-password request for the stored username.
        forgetPassword();
    }

    public void setupView() {
        applyTheme();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void applyTheme() {
        applyThemeColors();
    }

    private void registerDevice() {
        // Each guard returns before the loading dialog appears, so a missing host or device makes
        // the bind button do nothing visible.
        if (getActivity() == null) {
            return;
        }
        if (!(getActivity() instanceof AccountLoginActivity)) {
            return;
        }
        AccountLoginActivity act = (AccountLoginActivity) getActivity();
        // The device comes from the IOT_CURRENT_DEVICE intent extra that the activity read in
        // onCreate.
        DeviceItem device = act.getCurrentDevice();
        if (device == null) {
            return;
        }
        IOTRegistDeviceParam param = new IOTRegistDeviceParam();
        param.deviceItem = device;
        param.bShowDlg = false;
        param.cxt = act;

        // The loading dialog gets a 30000 ms limit; both callbacks below also hide it explicitly.
        WAApplication.instance.showLoadingForDuration(getActivity(), 30000L, null);
        DeviceRegistrar.register(param, new DeviceRegistrar.RegisterCallback() {
            @Override
            public void onSuccess() {
                AppLogger.info("IOT_SERVICE", "onIOTRegisterDevice bind success");
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(),
                        true, "Binding success");
                // closeAfterBind decides between ending the flow and pushing the success screen
                // onto the back stack.
                if (AppConfig.closeAfterBind) {
                    // The close waits 3000 ms after the toast; the fragment may be detached by
                    // then, which finishHost checks.
                    handler.postDelayed(this::finishHost, 3000);
                } else {
                    ((AccountLoginActivity) getActivity()).showFragmentByTag("added device successfully", true);
                }
            }

            private void finishHost() {
                if (getActivity() == null) {
                    return;
                }
                ((AccountLoginActivity) getActivity()).closeActivity();
            }

            @Override
            public void onFailure() {
                // On failure the screen stays, so the user can press bind again.
                AppLogger.info("IOT_SERVICE", "onIOTRegisterDevice bind failed");
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(),
                        true, "Binding failed, please try again");
            }
        });
    }

    private void applyThemeColors() {
        if (headerLayout != null) {
            headerLayout.setBackgroundColor(ThemeColors.directHeaderBgColor);
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.directTitleColor);
        }
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeColors.directContentBgColor);
        }
        Drawable back = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        back = SkinStrings.wrapDrawable(back);
        back = SkinStrings.tintDrawable(back, SkinStrings.createColorList(ThemeColors.directTitleColor, ThemeColors.secondaryColor));
        if (back != null) {
            if (backButton != null) {
                backButton.setBackground(back);
            }
        }
        applyBindButtonStyle();
        usernameLabel.setTextColor(ThemeColors.directTextColor);
        accountLabel.setTextColor(ThemeColors.directTextColor);
        usernameText.setTextColor(ThemeColors.directTextColor);
    }

    private void applyBindButtonStyle() {
        int start = ThemeColors.buttonNormalColor;
        int end = ThemeColors.buttonPressedColor;
        Drawable bg = SkinStrings.loadDrawable("shape_iot_login_bg");
        // Uses the same drawable and normal and pressed tint as the login button on the
        // before-login screen; a null result keeps the layout background.
        bg = SkinStrings.tintDrawable(bg, SkinStrings.createColorList(start, end));
        if (bindButton != null) {
            if (bg != null) {
                bindButton.setBackground(bg);
            }
        }
    }

    private void logout() {
        WAApplication.instance.showLoadingForDuration(getActivity(), 20000L, null);
        IotAccountService.getInstance().logout(new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object t) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                // A null result only hides the loading dialog.
                if (t == null) {
                    return;
                }
                HttpResult result = (HttpResult) t;
                // The reply message is parsed as JSON with a string code; an empty code leaves the
                // screen as it is.
                NormalCallBack normalCallBack = new Gson().fromJson(result.message, NormalCallBack.class);
                AppLogger.info("IOT_SERVICE", logTag + "iotLogout: " + result.message);
                if (StringUtils2.isEmpty(normalCallBack.getCode())) {
                    return;
                }
                // Only code "0" clears the four stored values and shows sign-in, replacing this
                // screen without a back stack entry. Any other code leaves the stored values and
                // the screen unchanged.
                if (normalCallBack.getCode().equals("0")) {
                    IOTLocalPreference.Companion.saveUsername("");
                    IOTLocalPreference.Companion.saveSaveTime(0L);
                    IOTLocalPreference.Companion.saveRefreshToken("");
                    IOTLocalPreference.Companion.saveAccessToken("");
                    ((AccountLoginActivity) getActivity()).showFragmentByTag("SIGN IN", false);
                }
            }

            @Override
            public void onFailure(Exception e) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                AppLogger.error("IOT_SERVICE", logTag + "logout, failed:" + e.getMessage());
            }
        });
    }

    private void forgetPassword() {
        WAApplication.instance.showLoadingForDuration(getActivity(), 20000L, null);
        // The stored username is also handed to the activity, where later screens can read it
        // through getAccountName.
        String account = IOTLocalPreference.Companion.getUsername();
        ((AccountLoginActivity) getActivity()).setAccountName(account);
        IotAccountService.getInstance().forgetPassword(account, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object t) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                if (t == null) {
                    return;
                }
                HttpResult result = (HttpResult) t;
                AppLogger.info("IOT_SERVICE", logTag + "iotForgetPasswordAccount: " + result.message);
                // Unlike logout, parsing goes through IotResponseParser, and a null parse result
                // ends the callback with no navigation.
                NormalCallBack callback = IotResponseParser.parse(result.message, NormalCallBack.class);
                if (callback == null) {
                    return;
                }
                if (StringUtils2.isEmpty(callback.getCode())) {
                    return;
                }
                // Code "0" means the reset request was accepted and opens verification. Any other
                // non-empty code, like a failed request, leads to the forgot-password screen
                // pushed on the back stack.
                if (callback.getCode().equals("0")) {
                    handler.post(() -> openVerification());
                } else {
                    ((AccountLoginActivity) getActivity()).showFragmentByTag("FORGET PASSWORD", true);
                }
            }

            private void openVerification() {
                VerificationFragment frag = new VerificationFragment();
                // Change-password mode is set before the fragment is shown, so it is in place when
                // the fragment builds its view.
                frag.setChangePasswordMode(true);
                ((AccountLoginActivity) getActivity()).showFragment(frag, true);
            }

            @Override
            public void onFailure(Exception e) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                // A failed request leads to the same forgot-password screen as a non-zero code.
                AppLogger.error("IOT_SERVICE", logTag + "Getting result of sign-up is failed:" + e.getMessage());
                ((AccountLoginActivity) getActivity()).showFragmentByTag("FORGET PASSWORD", true);
            }
        });
    }
}
