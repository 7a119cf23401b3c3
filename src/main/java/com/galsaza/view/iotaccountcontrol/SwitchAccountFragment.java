/*
 * Shows the stored login account inside a localized message and offers two actions: log out, or
 * start a password change. Logging out calls IotAccountService, and on code "0" clears the stored
 * username, save time and both tokens, then opens SIGN IN. A password change stores the account on
 * the host, calls `forgetPassword`, and opens VerificationFragment in change-password mode on code
 * "0", or the FORGET PASSWORD screen on any other code or on failure. `activity` is set in
 * `onCreateView` and is used by both actions and by back handling.
 */
package com.galsaza.view.iotaccountcontrol;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.skin.SkinStrings;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.dlg.LoadingDialog;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import com.galsaza.view.iotaccountcontrol.registration.IotResponseParser;
import config.ThemeColors;

public class SwitchAccountFragment extends BaseIotFragment {
    private final String logTag = " FragIOTSwitchAccount ";
    private View rootView = null;
    ImageView logoImage;
    private LoadingDialog loadingDialog;
    private TextView accountText;
    private TextView changePasswordText;
    private Button switchButton;
    /**
     * Set on every `onCreateView`, before the `rootView` check, so later calls always use the
     * current host.
     */
    private AccountLoginActivity activity;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        activity = (AccountLoginActivity) getActivity();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_switch_account_default, null);
            bindViews();
            setupListeners();
            initViews();
            bindHeaderButtons(rootView);
        }
        return rootView;
    }

    public void bindViews() {
        setBackVisible(rootView, true);

        logoImage = (ImageView) rootView.findViewById(R.id.vsplash_logo);
        accountText = (TextView) rootView.findViewById(R.id.txt_account);
        changePasswordText = (TextView) rootView.findViewById(R.id.txt_change_password);
        switchButton = (Button) rootView.findViewById(R.id.btn_switch_account);

        String account = IOTLocalPreference.Companion.getUsername();
        // With no stored username, the literal "E-mail" is shown instead.
        if (StringUtils.isEmpty(account))
            account = "E-mail";
        String message = String.format(SkinStrings.getString("iot_Your_current_login_account_is__n_n____If_you_want_to_switch_accounts__n_nplease_log_out_first_"), account);
        // `indexOf` finds the first place the account appears in the formatted text.
        int startIndex = message.indexOf(account);
        SpannableString spannableString = new SpannableString(message);
        // The span is added only when the account appears after position 0. For "Your account is
        // bob", the index is 16 and "bob" gets characters 16 to 19; an index of 0 or -1 leaves the
        // text plain.
        if (startIndex > 0) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {

                }
            };
            spannableString.setSpan(clickableSpan, startIndex, startIndex + account.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A transparent highlight stops a tap on the account from drawing a highlight background.
        accountText.setHighlightColor(Color.TRANSPARENT);
        accountText.setText(spannableString);
        // Used only by the password reset; logout uses the application-wide loading dialog
        // instead.
        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);

        setHeaderTitle(rootView, SkinStrings.getString("iot_LOGIN"));
        logoImage.setVisibility(View.GONE);
        switchButton.setText(SkinStrings.getString("iot_Switch_Account"));
        changePasswordText.setText(SkinStrings.getString("iot_Change_your_password_"));
    }

    public void setupListeners() {
        // The switch button leads to `logout` and the change-password text leads to
        // `requestPasswordReset`; each listener is attached only if its view was found.
        if (switchButton != null)
            switchButton.setOnClickListener(view -> onBackClicked(view));
        if (changePasswordText != null)
            changePasswordText.setOnClickListener(view -> onMoreClicked(view));
    }

    private void onBackClicked(View view) {
        logout();
    }

    private void onMoreClicked(View button) {
        requestPasswordReset();
    }

    private void requestPasswordReset() {
        loadingDialog.show();
        String account = IOTLocalPreference.Companion.getUsername();
        // Stored on the host before the request, so whichever screen opens next can read the
        // account.
        activity.setAccountName(account);

        IotAccountService.getInstance().forgetPassword(account, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object respVo) {
                loadingDialog.dismiss();

                if (respVo == null)
                    return;
                HttpResult resp = (HttpResult) respVo;
                AppLogger.debug("IOT_SERVICE", logTag + "iotForgetPasswordAccount: " + resp.message);
                NormalCallBack response = IotResponseParser.parse(resp.message, NormalCallBack.class);

                // A null result from the parser or an empty code ends the handling with no
                // navigation.
                if (response == null || StringUtils.isEmpty(response.getCode())) {
                    return;
                } else if (response.getCode().equals("0")) {
                    // The verification screen is opened through `handler`, which was created with
                    // the fragment, rather than directly inside the callback.
                    handler.post(() -> showVerification());
                } else {
                    ((AccountLoginActivity) getActivity()).showFragmentByTag("FORGET PASSWORD", true);
                }
            }

            private void showVerification() {
                VerificationFragment fragment = new VerificationFragment();
                // Change-password mode is set before the fragment is shown.
                fragment.setChangePasswordMode(true);
                ((AccountLoginActivity) getActivity()).showFragment(fragment, true);
            }

            @Override
            public void onFailure(Exception error) {
                loadingDialog.dismiss();
                AppLogger.error("IOT_SERVICE", logTag + "Getting result of sign-up is failed:" + error.getMessage());
                ((AccountLoginActivity) getActivity()).showFragmentByTag("FORGET PASSWORD", true);
            }
        });
    }

    public void initViews() {
        applyTheme();
    }

    private void applyTheme() {
        // 设置文字颜色
        switchButton.setTextColor(ThemeColors.buttonTextColor);

        // Unlike sign-up, there is no disabled state here, so the normal gradient colours are
        // always used.
        int startColor = ThemeColors.buttonGradientStart;
        int endColor = ThemeColors.buttonGradientEnd;

        Drawable bg = SkinStrings.tintDrawable(SkinStrings.getDrawable("shape_iot_login_bg"), SkinStrings.createColorStateList(startColor, endColor));
        if (switchButton != null && bg != null) {
            switchButton.setBackground(bg);
        }
    }

    private void logout() {
        // Starts an application-level loading dialog with a 20000L duration; both callbacks close
        // it through `toggleLoadingDialog`.
        WAApplication.instance.showLoadingForDuration(activity, 20000L, null);
        IotAccountService.getInstance().logout(new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object respVo) {
                WAApplication.instance.toggleLoadingDialog(activity, false, null);
                if (respVo == null)
                    return;
                HttpResult resp = (HttpResult) respVo;
                NormalCallBack response = new Gson().fromJson(resp.message, NormalCallBack.class);
                AppLogger.debug("IOT_SERVICE", logTag + "iotLogout: " + resp.message);

                if (StringUtils.isEmpty(response.getCode())) {
                    return;
                }
                // Only code "0" clears the stored credentials; any other code leaves the user
                // logged in on this screen.
                if (response.getCode().equals("0")) {
                    IOTLocalPreference.Companion.saveUsername("");
                    IOTLocalPreference.Companion.saveSaveTime(0L);
                    IOTLocalPreference.Companion.saveAccessToken("");
                    IOTLocalPreference.Companion.saveRefreshToken("");
                    activity.showFragmentByTag("SIGN IN", false);
                }
            }

            @Override
            public void onFailure(Exception error) {
                WAApplication.instance.toggleLoadingDialog(activity, false, null);
                AppLogger.error("IOT_SERVICE", "logout, failed:" + error.getMessage());
            }
        });
    }

    @Override
    public void onBackAction() {
        super.onBackAction();
        // Back always closes the host activity, with no back-stack pop as on the sign-up screen.
        activity.finish();
    }
}
