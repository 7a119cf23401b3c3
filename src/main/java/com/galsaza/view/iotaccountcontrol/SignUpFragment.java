/*
 * Lets a user enter an e-mail and a username, keeps the Next button enabled only while the needed
 * fields are non-empty, and on click checks the e-mail format before asking IotAccountService to
 * look up the username. The click handler stores `email` and `username` in fields, and the shared
 * `callback` later reads them, passes them to AccountLoginActivity and picks the next screen from
 * the reply. A reply with code "0" and status UNCONFIRMED resends the code and opens VERIFICATION,
 * while CONFIRMED only shows a toast. Any other non-empty code opens INPUT PASSWORD. `bindViews`
 * must run before `setupListeners` and `initViews`, because both use the views it finds.
 */
package com.galsaza.view.iotaccountcontrol;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.skin.SkinStrings;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.dlg.LoadingDialog;
import com.galsaza.view.iotaccountcontrol.model.callback.ConfirmUserInfo;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.AppConfig;
import config.ThemeColors;

public class SignUpFragment extends BaseIotFragment {
    private final String logTag = " FragIOTSignUpEDGE ";
    private View rootView = null;
    ImageView lineImage1, lineImage2;
    private ImageView logoImage;
    private TextView warningText;
    private EditText emailEdit, usernameEdit;
    private Button signUpButton;
    private RelativeLayout usernameLayout, emailLayout;
    private Handler handler = new Handler();
    private LoadingDialog loadingDialog;
    private Gson gson = new Gson();
    /**
     * Captured when the button is clicked, not while typing, so the callback works with the values
     * from the moment of the request.
     */
    private String email;
    private String username;

    /**
     * The reply goes to the shared `callback`, so `username` must already be set, which the click
     * handler does just before calling this.
     */
    private void checkAccount() {
        IotAccountService.getInstance().lookUpByUsername(username, callback);
    }

    private void resendCode() {
        // A null callback is passed, so this fragment never sees the result of the resend.
        IotAccountService.getInstance().resendConfirmCode(username, null);
    }

    /**
     * Every path through `onSuccess` and `onFailure` dismisses `loadingDialog` first, so the
     * dialog opened on click never stays up, even when the reply is empty or unusable.
     */
    HttpClient.ResultCallback callback = new HttpClient.ResultCallback() {
        @Override
        public void onSuccess(Object respVo) {
            loadingDialog.dismiss();
            if (respVo == null)
                return;
            HttpResult resp = (HttpResult) respVo;
            AppLogger.debug("IOT_SERVICE", logTag + "iotLookUpMemberWithUsername success: " + resp.message);
            ConfirmUserInfo response = gson.fromJson(resp.message, ConfirmUserInfo.class);
            // An empty code ends the handling quietly, with no toast and no navigation.
            if (StringUtils.isEmpty(response.getCode()))
                return;

            AccountLoginActivity activity = (AccountLoginActivity) getActivity();
            // Both values are stored on the host before branching, so whichever fragment opens
            // next can read them; the e-mail goes in through `setAccountPassword`.
            activity.setAccountName(username);
            activity.setAccountPassword(email);

            if (response.getCode().equals("0")) {
                // The status is upper-cased before comparing, so "unconfirmed" and "UNCONFIRMED"
                // take the same branch; any other status under code "0" does nothing.
                if (response.getResult().getUserStatus().toUpperCase().equals("UNCONFIRMED")) {
                    resendCode();
                    activity.showFragmentByTag("VERIFICATION", true);
                } else if (response.getResult().getUserStatus().toUpperCase().equals("CONFIRMED")) {
                    WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("User already exists. Please sign in."));
                }
            } else {
                // Reached for any non-empty code other than "0", for example "1".
                activity.showFragmentByTag("INPUT PASSWORD", true);
            }
        }

        @Override
        public void onFailure(Exception error) {
            AppLogger.debug("IOT_SERVICE", logTag + "iotLookUpMemberWithUsername failed: " + error.getLocalizedMessage());
            loadingDialog.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // `rootView` survives view recreation, so inflating, wiring listeners and theming happen
        // only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_account_sign_up_default, null);
            bindViews();
            setupListeners();
            initViews();
            bindHeaderButtons(rootView);
        }
        // This runs on every `onCreateView`, so on first creation `bindViews` runs twice; each
        // call finds the views again and replaces `loadingDialog` with a new one.
        bindViews();
        return rootView;
    }

    public void bindViews() {
        lineImage1 = (ImageView) rootView.findViewById(R.id.iv_line1);
        lineImage2 = (ImageView) rootView.findViewById(R.id.iv_line2);

        logoImage = (ImageView) rootView.findViewById(R.id.image_logo);
        emailEdit = (EditText) rootView.findViewById(R.id.edit_email);
        usernameEdit = (EditText) rootView.findViewById(R.id.edit_username);
        signUpButton = (Button) rootView.findViewById(R.id.btn_sign_up);
        warningText = (TextView) rootView.findViewById(R.id.txt_warning);

        usernameLayout = rootView.findViewById(R.id.username_layout);
        emailLayout = rootView.findViewById(R.id.email_layout);

        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        loadingDialog.setCountdown(30000, 1000);

        setHeaderTitle(rootView, SkinStrings.getString("iot_SIGN_UP_1_3"));
        setMoreVisible(rootView, false);

        logoImage.setVisibility(View.GONE);
        // When `useEmailAsUsername` is set, the username row is hidden and the click handler
        // copies the e-mail into `username`.
        usernameLayout.setVisibility(AppConfig.useEmailAsUsername ? View.GONE : View.VISIBLE);
        emailLayout.setVisibility(AppConfig.hideEmailField ? View.GONE : View.VISIBLE);

        signUpButton.setText(SkinStrings.getString("iot_Next"));
    }

    public void setupListeners() {
        emailEdit.addTextChangedListener(textWatcher);
        usernameEdit.addTextChangedListener(textWatcher);

        signUpButton.setOnClickListener(view -> {
            hideKeyboard(emailEdit);
            hideKeyboard(usernameEdit);

            email = emailEdit.getText().toString().trim();
            // Only the e-mail is trimmed here, while `updateButtonState` trims both fields when
            // deciding whether the button is enabled.
            username = usernameEdit.getText().toString();
            if (AppConfig.useEmailAsUsername)
                username = email;

            // Check if user entered a valid email
            if (StringUtils.isEmpty(email) || !StringUtils.isEmail(email)) {
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("Please enter E-mail"));
                return;
            } else if (StringUtils.isEmpty(username)) {
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("Please enter username"));
                return;
            }
            // The dialog opens before the request and is closed only inside `callback`.
            loadingDialog.show();
            checkAccount();
        });
    }

    public void initViews() {
        applyTheme();
    }

    private void applyTheme() {
        applyHeaderTheme(rootView);

        signUpButton.setTextColor(ThemeColors.buttonTextColor);

        // Runs once at setup, so the button starts disabled while the fields are empty.
        updateButtonState();
    }

    /**
     * One watcher is shared by both fields, so any keystroke in either one re-runs
     * `updateButtonState`.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 输入变化时更新按钮状态
            updateButtonState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void updateButtonState() {
        String email = emailEdit.getText().toString().trim();
        String username = usernameEdit.getText().toString().trim();

        boolean isValid = (AppConfig.useEmailAsUsername && !StringUtils.isEmpty(email)) || (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(email));
        signUpButton.setEnabled(isValid);

        // 1. 确定按钮内部的颜色
        int colorStart, colorEnd;
        if (signUpButton.isEnabled()) {
            colorStart = ThemeColors.buttonGradientStart;
            colorEnd = ThemeColors.buttonGradientEnd;
        } else {
            // The disabled look swaps only the start colour and keeps the same gradient end.
            colorStart = ThemeColors.buttonDisabledColor;
            colorEnd = ThemeColors.buttonGradientEnd;
        }

        // 2. 创建动态背景
        Drawable bg = SkinStrings.tintDrawable(SkinStrings.getDrawable("shape_iot_login_bg"), SkinStrings.createColorStateList(colorStart, colorEnd));
        if (signUpButton != null && bg != null) {
            signUpButton.setBackground(bg);
        }

        // 分隔线图标按主题色着色
        Drawable dynamicIcon = SkinStrings.getTintedDrawable("deviceaddflow_login_001", ThemeColors.accentColor);
        if (dynamicIcon != null) {
            if (lineImage1 != null) lineImage1.setImageDrawable(dynamicIcon);
            if (lineImage2 != null) lineImage2.setImageDrawable(dynamicIcon);
        }
    }

    @Override
    public void onBackAction() {
        super.onBackAction();
        // Returns after the base handling when the fragment is detached, before anything touches
        // the host.
        if (getActivity() == null)
            return;
        hideKeyboard(emailEdit);
        hideKeyboard(usernameEdit);
        AccountLoginActivity activity = (AccountLoginActivity) getActivity();
        // When opened from local settings, only this fragment is popped; otherwise the whole host
        // activity closes.
        boolean isFromSetting = activity.isFromLocalSetting();
        if (isFromSetting) {
            FragmentNavigator.popBackStack(activity);
        } else {
            activity.finish();
        }
    }
}
