/*
 * Drives the sign-in screen: name and password fields, a masked or visible toggle, and links to
 * the forgot-password and sign-up screens hosted by AccountLoginActivity. The sign-in button is
 * enabled only while both fields hold non-blank text, and this is re-checked on every edit and on
 * resume. Signing in goes through the account service; loginCallback stores the username and both
 * tokens locally, then moves to the add-device screen. The forgot-password link opens the
 * forgot-password screen for an empty name. Otherwise it sends a forgot-password request, and on
 * success a VerificationFragment is shown in login mode.
 */
package com.galsaza.view.iotaccountcontrol;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.dlg.LoadingDialog;
import com.galsaza.view.iotaccountcontrol.model.callback.LoginCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import com.skin.SkinStrings;
import config.AppConfig;
import config.ThemeColors;

public class SignInFragment extends BaseIotFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private final String TAG = " FragIOTSignInEDGE ";

    /**
     * loginCallback saves this field, so it holds the name read at the most recent click when the
     * response arrives.
     */
    private String username;

    private String password;

    private View rootView = null;

    private EditText nameEdit;

    private EditText passwordEdit;

    private Button signInButton;

    ImageView line1Image;

    ImageView line2Image;

    ImageView logoImage;

    private TextView warningText;

    /**
     * Shared by the sign-in and forgot-password requests; each response path dismisses it itself.
     */
    private LoadingDialog loadingDialog;

    private ToggleButton hidePwdToggle;

    private TextView signUpText;

    private TextView forgotPasswordText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built and wired only on the first call; later calls reuse the cached view with its text
        // and listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_account_sign_in_default, null);
            initViews();
            bindListeners();
            setupStyle();
            bindHeaderButtons(rootView);
        }
        return rootView;
    }

    /**
     * A Handler created with no arguments uses the constructing thread's looper; both callbacks
     * post their navigation through it.
     */
    private Handler handler = new Handler();

    /**
     * Re-evaluated here because the fields can hold text when the fragment returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateSignInButtonState();
    }

    public void initViews() {
        logoImage = (ImageView) rootView.findViewById(R.id.image_logo);
        nameEdit = (EditText) rootView.findViewById(R.id.edit_name);
        passwordEdit = (EditText) rootView.findViewById(R.id.edit_pwd);
        signInButton = (Button) rootView.findViewById(R.id.btn_sign_in);
        forgotPasswordText = (TextView) rootView.findViewById(R.id.txt_forgot_password);
        warningText = (TextView) rootView.findViewById(R.id.txt_warning);
        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        hidePwdToggle = (ToggleButton) rootView.findViewById(R.id.hide_pwd);
        signUpText = (TextView) rootView.findViewById(R.id.txt_sign_up);
        line1Image = (ImageView) rootView.findViewById(R.id.iv_line1);
        line2Image = (ImageView) rootView.findViewById(R.id.iv_line2);

        setMoreVisible(rootView, false);
        setHeaderTitle(rootView, SkinStrings.getString("iot_LOGIN"));


        // The dialog counts down 30,000 ms in 1,000 ms ticks, which is 30 ticks; ticks are ignored
        // and the end of the countdown shows a timeout toast.
        loadingDialog.setCountdownWithCallback(30_000, 1000, new LoadingDialog.CountdownListener() {
            @Override
            public void onTick2(long millisUntilFinished) {}
            
            @Override
            public void onFinish2() {
                WAApplication.instance.showToast(getActivity(), true, "Request timed out, please try again");
            }
        });
        loadingDialog.setLabel(SkinStrings.getString("Logging in"), ThemeColors.secondaryColor);
        logoImage.setVisibility(View.GONE);

        // The username-only flag is checked first, so it decides the hint if both flags are set.
        if (AppConfig.loginWithUsernameOnly) {
            nameEdit.setHint(SkinStrings.getString("Username"));
        }else if (AppConfig.loginWithEmailOnly) {
            nameEdit.setHint(SkinStrings.getString("E-mail"));
        }else {
            nameEdit.setHint(SkinStrings.getString("Username or E-mail"));
        }
        signInButton.setText(SkinStrings.getString("iot_Sign_In"));
        forgotPasswordText.setText(SkinStrings.getString("iot_Forgot_your_password_"));
        signUpText.setText(SkinStrings.getString("iot_Don_t_have_an_account__Sign_up"));

    }

    /**
     * One watcher serves both fields, and any change re-runs the enable check.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSignInButtonState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void bindListeners() {
        hidePwdToggle.setOnCheckedChangeListener(this::onPasswordVisibilityChanged);

        // Called after the listener is attached so that the masked input type is applied when the
        // toggle changes to checked.
        hidePwdToggle.setChecked(true);

        nameEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);

        signInButton.setOnClickListener(this::onSignInClicked);
        forgotPasswordText.setOnClickListener(this::onBackClicked);
        if (signUpText != null) {
            signUpText.setOnClickListener(this::onMoreClicked);
        }
    }

    private void onPasswordVisibilityChanged(CompoundButton button, boolean isChecked) {
        if (passwordEdit == null) {
            return;
        }
        hideKeyboard(passwordEdit);
        if (!isChecked) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can reset the caret, so it is moved back to the end of the text.
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }

    private void onSignInClicked(View view) {
        hideKeyboard(nameEdit);
        hideKeyboard(passwordEdit);
        username = nameEdit.getText().toString();
        password = passwordEdit.getText().toString();

        // An empty name returns without a message; the button is already disabled while the
        // trimmed name is blank.
        if (StringUtils2.isEmpty(username)) {
            return;
        }

        int mMinPassLength = 8;
        // Only length is checked here, unlike the reset screen: "1234567" gets the length toast,
        // and any 8 characters go to the server.
        if (StringUtils2.isEmpty(password) || password.length() < mMinPassLength) {
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("adddevice_Password_length_needs_to_be_at_least_8"));
            return;
        }

        signInAccount(username, password);
    }

    /**
     * Serves as the forgot-password link. An empty name opens the forgot-password screen, and a
     * typed name sends the request directly.
     */
    private void onBackClicked(View view) {
        Editable name = nameEdit.getText();
        if (name != null) {
            username = name.toString();

            if (StringUtils2.isEmpty(username)) {
                ((AccountLoginActivity) getActivity()).showFragmentByTag("FORGET PASSWORD", true);
            } else {
                showResetVerificationCode();
            }
        }
    }

    /**
     * The name is stored on the activity before the request so that later screens can read it.
     */
    private void showResetVerificationCode() {
        loadingDialog.show();
        ((AccountLoginActivity) getActivity()).setAccountName(username);
        sendForgotPasswordRequest(username);
    }


    private void onMoreClicked(View view) {
        ((AccountLoginActivity) getActivity()).showFragmentByTag("SIGN UP", true);
    }

    /**
     * Handles the forgot-password response despite its name. Code "0" leads to verification, while
     * any other code or a failure falls back to the forgot-password screen.
     */
    private HttpClient.ResultCallback signInCallback = new HttpClient.ResultCallback() {
        @Override
        public void onSuccess(Object data) {
            if (data == null) return;
            HttpResult result = (HttpResult) data;
            AppLogger.logInfo("IOT_SERVICE", TAG + "iotForgetPasswordAccount: " + result.message);
            NormalCallBack normalCallBack = gson.fromJson(result.message, NormalCallBack.class);
            if (StringUtils2.isEmpty(normalCallBack.getCode())) {
                return;
            }
            loadingDialog.dismiss();
            if (normalCallBack.getCode().equals("0")) {
                // Posted through the handler so the fragment swap runs on the handler's thread.
                handler.post(() -> showVerification());
            } else {
                ((AccountLoginActivity) getActivity()).showFragmentByTag("FORGET PASSWORD", true);
            }
        }

        private void showVerification() {
            // Login mode is set before the fragment is shown.
            VerificationFragment vf = new VerificationFragment();
            vf.setLoginMode(true);
            ((AccountLoginActivity) getActivity()).showFragment(vf, true);
        }

        @Override
        public void onFailure(Exception error) {
            AppLogger.logError("IOT_SERVICE", TAG + "Getting result of sign-up is failed:" + error.getMessage());
            ((AccountLoginActivity) getActivity()).showFragmentByTag("FORGET PASSWORD", true);
            loadingDialog.dismiss();
        }
    };

    private Gson gson = new Gson();

    private void signInAccount(String username, String password) {
        // A second guard for direct callers. The dialog is shown before the request, and
        // loginCallback dismisses it.
        if (StringUtils2.isEmpty(username) || StringUtils2.isEmpty(password)) return;
        loadingDialog.show();

        IotAccountService.Companion.getInstance().signIn(username, password, loginCallback);
    }

    private HttpClient.ResultCallback loginCallback = new HttpClient.ResultCallback() {
        @Override
        public void onSuccess(Object data) {
            if (data == null) return;
            HttpResult result = (HttpResult) data;
            // The response carries the session tokens, so its body is not logged
            AppLogger.logInfo("IOT_SERVICE", TAG + "iotSignInAccount: response received");
            LoginCallBack normalCallBack = gson.fromJson(result.message, LoginCallBack.class);
            if (StringUtils2.isEmpty(normalCallBack.getCode())) {
                return;
            }
            // The username field and both tokens are saved before navigation is posted, so the
            // next screen can read them; a code of "0" is expected to come with a non-null result.
            if (normalCallBack.getCode().equals("0")) {
                IOTLocalPreference.Companion.saveUsername(username);
                IOTLocalPreference.Companion.saveAccessToken(normalCallBack.getResult().getAccessToken());
                IOTLocalPreference.Companion.saveRefreshToken(normalCallBack.getResult().getRefreshToken());
                handler.post(() -> onSignInSuccess());
            } else {
                loadingDialog.dismiss();
                // An empty message closes the dialog without a toast. The exact text "Incorrect
                // username or password" is reworded, and any other message is shown as received.
                if (StringUtils2.isEmpty(normalCallBack.getMessage())) return;
                else {
                    if (normalCallBack.getMessage().equals("Incorrect username or password")) {
                        WAApplication.instance.showToast(getActivity(), true, "your email or password is incorrect");
                    } else
                        WAApplication.instance.showToast(getActivity(), true, normalCallBack.getMessage());
                }
            }
        }

        private void onSignInSuccess() {
            loadingDialog.dismiss();
            navigateAfterSignIn();
        }

        @Override
        public void onFailure(Exception error) {
            AppLogger.logError("IOT_SERVICE", TAG + "Getting result of sign-up is failed:" + error.getMessage());
            loadingDialog.dismiss();
            // Any transport failure is reported with the same wording as wrong credentials.
            WAApplication.instance.showToast(getActivity(), true, "your email or password is incorrect");
        }
    };

    private void sendForgotPasswordRequest(String username) {
        IotAccountService.Companion.getInstance().forgetPassword(username, signInCallback);
    }

    public void setupStyle() {
        styleSignUpLink();
    }

    /**
     * Must run after initViews, because the cast to String needs the text set there. The span
     * starts at the first occurrence of the sign-up word, or at 0 when it is missing, and runs to
     * the end. For "Don't have an account? Sign up" that is 23..30.
     */
    private void styleSignUpLink() {
        applyHeaderTheme(rootView);

        signInButton.setTextColor(ThemeColors.buttonTextColor);

        int signnUpHighlightStartIndex = 0;
        String signnUpTxt = SkinStrings.getString("iot_Sign_up");
        String text = (String) signUpText.getText();
        if (text.contains(signnUpTxt)) {
            signnUpHighlightStartIndex = text.indexOf(signnUpTxt);
        }

        SpannableString msp1 = new SpannableString(text);
        msp1.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeColors.accentColor);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
            }
        }, signnUpHighlightStartIndex, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the press color on the clickable span.
        signUpText.setHighlightColor(Color.TRANSPARENT);
        signUpText.setText(msp1);


        Drawable lineDrawable = SkinStrings.getTintedDrawable("deviceaddflow_login_001", ThemeColors.accentColor);
        if (lineDrawable != null) {
            if (line1Image != null) {
                line1Image.setImageDrawable(lineDrawable);
            }
            if (line2Image != null) {
                line2Image.setImageDrawable(lineDrawable);
            }
        }
    }

    /**
     * Back finishes the whole activity, since this is the first screen of the flow.
     */
    @Override
    public void onBackAction() {
        super.onBackAction();
        hideKeyboard(nameEdit);
        hideKeyboard(passwordEdit);
        if (getActivity() != null) {
            getActivity().finish();
        }

    }

    @Override
    public void onMoreAction() {
        super.onMoreAction();
    }

    private void navigateAfterSignIn() {
        ((AccountLoginActivity) getActivity()).showAddDeviceFragment();
    }

    private void updateSignInButtonState() {
        String usernameText = nameEdit.getText().toString().trim();
        String passwordText = passwordEdit.getText().toString().trim();

        // The fields are trimmed, so text made only of spaces counts as empty and keeps the button
        // disabled.
        boolean isEnabled = !(StringUtils2.isEmpty(usernameText) || StringUtils2.isEmpty(passwordText));

        if (isEnabled) {
            signInButton.setEnabled(true);
        } else {
            signInButton.setEnabled(false);
        }

        int backgroundColorStart = ThemeColors.buttonStartColor;
        int backgroundColorEnd = ThemeColors.buttonEndColor;

        // A disabled button swaps only the start color for the secondary color, while the end
        // color stays the normal button end color.
        if (!signInButton.isEnabled()) {
            backgroundColorStart = ThemeColors.secondaryColor;
        }

        Drawable backgroundDrawable = SkinStrings.tintDrawable(SkinStrings.getDrawable("shape_iot_login_bg"), SkinStrings.createColorStateList(backgroundColorStart, backgroundColorEnd));
        if (signInButton != null && backgroundDrawable != null) {
            signInButton.setBackground(backgroundDrawable);
        }
    }
}
