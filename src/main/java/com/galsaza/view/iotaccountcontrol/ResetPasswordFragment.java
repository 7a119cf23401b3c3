/*
 * Collects a new password for an account being reset, checks it locally and submits it with a
 * reset token through the account service. The hosting AccountLoginActivity supplies the account
 * name and the text shown in the hint. setFromLogin and setFromChangePassword must be called
 * before the view is first created, because initViews reads them once to pick the header title.
 * Submitting shows a verifying dialog and, for an e-mail address, first looks up the username
 * before sending the confirmation. resultCallback closes the dialog and, on code "0", shows a
 * success dialog and switches the activity to the sign-in screen.
 */
package com.galsaza.view.iotaccountcontrol;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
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
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.HtmlStrings;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.dlg.LoadingDialog;
import com.galsaza.view.iotaccountcontrol.model.callback.LookEmailCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import com.skin.SkinStrings;
import config.AppConfig;
import config.ThemeColors;

public class ResetPasswordFragment extends BaseIotFragment {

    private final String TAG = " FragIOTResetPasswordEDGE ";
    /**
     * Filled from the field at submit time so that the asynchronous e-mail lookup callback can
     * still send it afterwards.
     */
    private String password;
    /**
     * Passed unchanged to confirmForgotPassword; it stays null unless setResetToken was called
     * before the user submits.
     */
    private String resetToken;
    ImageView line1Image;
    private View rootView = null;

    private Gson gson = new Gson();

    /**
     * A Handler created with no arguments binds to the looper of the thread that constructs the
     * fragment; resultCallback posts the success step through it so the dialog and screen switch
     * run there.
     */
    private Handler handler = new Handler();

    /**
     * When both flags are set, fromLogin wins the header title; when neither is set, the header
     * title is left untouched.
     */
    private boolean fromLogin;

    private boolean fromChangePassword;

    public ResetPasswordFragment() {
    }

    public void setFromChangePassword(boolean fromChangePassword) {
        this.fromChangePassword = fromChangePassword;
    }

    public void setFromLogin(boolean fromLogin) {
        this.fromLogin = fromLogin;
    }

    public void setResetToken(String resetToken) {
        this.resetToken = resetToken;
    }

    private EditText passwordEdit;
    private ToggleButton hidePwdToggle;
    private TextView hintText;
    private TextView passwordHintText;
    private Button nextButton;

    private LoadingDialog verifyingDialog;
    private LoadingDialog successDialog;

    /**
     * Shows the dialog first and then asks the activity to swap in the "SIGN IN" screen, so the
     * message appears over the sign-in screen; the cast requires the host to be an
     * AccountLoginActivity.
     */
    private void showResetSuccess() {
        successDialog.show();
        ((AccountLoginActivity) getActivity()).showFragmentByTag("SIGN IN", true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and wiring happen only once; later calls return the cached rootView, so the
        // typed text and listeners are kept when the fragment is shown again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_account_reset_password_default, null);
            initViews();
            bindListeners();
            setupStyle();
            bindHeaderButtons(rootView);
        }
        return rootView;
    }

    public void initViews() {
        line1Image = (ImageView) rootView.findViewById(R.id.iv_line1);
        logoImage = (ImageView) rootView.findViewById(R.id.image_logo);
        passwordEdit = (EditText) rootView.findViewById(R.id.edit_pwd);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        hintText = (TextView) rootView.findViewById(R.id.txt_hint);
        verifyingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        // The closable style, together with the cancel settings below, lets the user dismiss the
        // success message by tapping outside it.
        successDialog = new LoadingDialog(getActivity(), false, R.style.CustomDialog_CanClose);
        hidePwdToggle = (ToggleButton) rootView.findViewById(R.id.hide_pwd);

        // configure success dialog
        successDialog.setAutoSpin(false);
        successDialog.setIconVisible(false);
        successDialog.setCancelable(true);
        successDialog.setCanceledOnTouchOutside(true);
        successDialog.setLabel(SkinStrings.getString("The password has been modified successfully. Please log in again."), ThemeColors.secondaryColor);

        // The name placed in the hint is whatever the activity returns from getAccountPassword;
        // the e-mail branch of requestPasswordReset writes the typed address into that same slot.
        String account = ((AccountLoginActivity) getActivity()).getAccountPassword();
        String minLength = SkinStrings.getString("iot__Please_set_a_new_password_for_this_account__n____");
        if (!StringUtils2.isEmpty(minLength)) {
            String format = String.format(minLength, account);
            hintText.setText(format);
            // The template is expected to contain %s, and account must not be null. The index of
            // %s in the unformatted template is used as the span start in the formatted text. For
            // example, "Set a password for %s" with "bob" gives start 19 and an accent-colored
            // span over 19..22.
            int to = minLength.indexOf("%s");
            SpannableString msp1 = new SpannableString(format);
            // The span only recolors the account name; its onClick does nothing.
            msp1.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                }

                @Override
                public void onClick(View widget) {
                }
            }, to, to + account.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hintText.setText(msp1);
            // A highlight color of 0 is fully transparent, so tapping the span leaves no press
            // highlight.
            hintText.setHighlightColor(0);
        }else {
            hintText.setText(minLength.replace("%s", ""));
        }

        // Only the header's more button is hidden.
        setMoreVisible(rootView, false);
        if (fromLogin)
            setHeaderTitle(rootView, SkinStrings.getString("iot_LOGIN"));
        else if (fromChangePassword)
            setHeaderTitle(rootView, SkinStrings.getString("iot_CHANGE_PASSWORD"));
        verifyingDialog.setLabel(SkinStrings.getString("Verifying"), ThemeColors.secondaryColor);
        logoImage.setVisibility(View.GONE);
        passwordHintText = (TextView) rootView.findViewById(R.id.txt_password_hint);
        // The hint opens with an inline image from the HTML tag, tinted dark gray, and the rule
        // text is appended after it.
        passwordHintText.setText(Html.fromHtml(HtmlStrings.getImgTag(), HtmlStrings.createTintedImageGetter(WAApplication.instance.getApplicationContext(), getResources().getColor(R.color.dark_gray)), null));
        // \h matches only horizontal whitespace, so leading and trailing spaces and tabs are
        // removed while line breaks are kept; "  Rules\n  " becomes "Rules\n".
        passwordHintText.append(SkinStrings.getString("iot______Your_password_needs_to_meet_the_following_conditions__nAt_least_one_number_or_one_symbol_is_inc").replaceAll("(^\\h*)|(\\h*$)", ""));
        nextButton.setText(SkinStrings.getString("iot_Submit"));
    }

    public void bindListeners() {
        nextButton.setOnClickListener(this::onMoreClicked);
        hidePwdToggle.setOnCheckedChangeListener(this::onPasswordVisibilityChanged);

        // Setting the toggle after the listener is attached runs the listener when the toggle was
        // unchecked, so the field starts masked.
        hidePwdToggle.setChecked(true);
    }

    private void onMoreClicked(View view) {
        hideKeyboard(passwordEdit);
        password = passwordEdit.getText().toString();
        // Invalid input gets a toast and sends nothing. The dialog is shown only after this check,
        // so this path has nothing to dismiss.
        if (StringUtils2.isEmpty(password) || !isValidPassword(password)) {
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("Password strength failure"));
            return;
        }
        verifyingDialog.show();
        requestPasswordReset();
    }

    /**
     * Checked means hidden. Changing the input type can move the cursor, so focus and the caret
     * are put back at the end.
     */
    private void onPasswordVisibilityChanged(CompoundButton button, boolean isChecked) {
        if (passwordEdit == null) return;
        hideKeyboard(passwordEdit);
        if (!isChecked) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        passwordEdit.requestFocus();
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }

    /**
     * Requires at least 8 characters with at least one ASCII letter and one digit: "abcdefg1"
     * passes, "abcdefgh" fails for lack of a digit, and "ab1" fails on length.
     */
    private boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password)) return false;
        int minLength = 8;
        if (password.length() < minLength) return false;
        return password.matches(".*[a-zA-Z].*") && password.matches(".*[0-9].*");
    }

    /**
     * Uses the account name held by the activity, not the password field; a plain username goes
     * straight to confirmForgotPassword.
     */
    private void requestPasswordReset() {
        String account = ((AccountLoginActivity) getActivity()).getAccountName();
        // An e-mail address is first resolved to the account's username
        if (StringUtils2.isEmailAddress(account)) {
           IotAccountService.Companion.getInstance().lookUpByEmail(account, new HttpClient.ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (data == null) return;
                    HttpResult result = (HttpResult) data;
                    AppLogger.logInfo("IOT_SERVICE", TAG + "iotForgetPasswordAccount: " + result.message);
                    LookEmailCallBack emailCallBack = gson.fromJson(result.message, LookEmailCallBack.class);
                    // A response without a code closes the dialog without showing any message.
                    if (StringUtils2.isEmpty(emailCallBack.getCode())) {
                        verifyingDialog.dismiss();
                        return;
                    }
                    if (emailCallBack.getCode().equals("0")) {
                        if (emailCallBack.getResult() != null && !StringUtils2.isEmpty(emailCallBack.getResult().getUsername())) {
                            String username = emailCallBack.getResult().getUsername();
                            // Either the typed e-mail or the looked-up username becomes the
                            // activity's account name and the name sent with the reset; the e-mail
                            // is also stored through setAccountPassword, which feeds the hint in
                            // initViews.
                            if (AppConfig.loginWithEmailOnly) {
                                username = account;
                                ((AccountLoginActivity) getActivity()).setAccountName(account);
                            } else {
                                ((AccountLoginActivity) getActivity()).setAccountName(username);
                            }
                            ((AccountLoginActivity) getActivity()).setAccountPassword(account);
                            // The shared resultCallback is the one that dismisses the verifying
                            // dialog for this path.
                            IotAccountService.Companion.getInstance().confirmForgotPassword(username, password, resetToken, resultCallback);
                        }else {
                            WAApplication.instance.showToast(getActivity(), true, "Username is empty");
                        }
                    } else {
                        // A non-zero code shows the server's message as a toast.
                        verifyingDialog.dismiss();
                        WAApplication.instance.showToast(getActivity(), true, emailCallBack.getMessage());
                    }
                }

                @Override
                public void onFailure(Exception error) {
                    verifyingDialog.dismiss();
                    if (error != null) {
                        AppLogger.logError("IOT_SERVICE", TAG + "Getting result of sign-up is failed:" + error.getLocalizedMessage());
                        WAApplication.instance.showToast(getActivity(), true, error.getMessage());
                    }
                }
            });
        } else {
            IotAccountService.Companion.getInstance().confirmForgotPassword(account, password, resetToken, resultCallback);
        }
    }

    /**
     * Handles the final reset response for both the direct path and the e-mail path.
     */
    private HttpClient.ResultCallback resultCallback = new HttpClient.ResultCallback() {
        @Override
        public void onSuccess(Object data) {
            // The dialog is closed before any parsing, so even a null response ends the waiting
            // state.
            verifyingDialog.dismiss();
            if (data == null) return;
            HttpResult result = (HttpResult) data;
            AppLogger.logInfo("IOT_SERVICE", TAG + "iotForgetPasswordVerification: " + result.message);
            NormalCallBack normalCallBack = gson.fromJson(result.message, NormalCallBack.class);
            if (StringUtils2.isEmpty(normalCallBack.getCode())) {
                return;
            }
            if (normalCallBack.getCode().equals("0")) {
                // The success step is posted, and it runs only if the fragment is still attached,
                // because showResetSuccess casts getActivity().
                handler.post(() -> {
                    if (getActivity() != null) onResetSuccess();
                });
            } else {
                AppLogger.logError("IOT_SERVICE", TAG + "Getting result of resetting is failed:" + normalCallBack.getMessage());
                WAApplication.instance.showToast(getActivity(), true, normalCallBack.getMessage());
            }
        }

        private void onResetSuccess() {
            showResetSuccess();
        }

        @Override
        public void onFailure(Exception error) {
            AppLogger.logError("IOT_SERVICE", TAG + "Getting result of resetting is failed:" + error.getMessage());
            verifyingDialog.dismiss();
            // A fixed message is shown rather than the exception text.
            WAApplication.instance.showToast(getActivity(), true, "Password modification failed, please try again.");
        }
    };

    public void setupStyle() {
        applyButtonStyle();
    }

    private void applyButtonStyle() {
        applyHeaderTheme(rootView);

        nextButton.setTextColor(ThemeColors.buttonTextColor);

        applyBackground();
    }

    private void applyBackground() {
        int backgroundColorStart = ThemeColors.buttonStartColor;
        int backgroundColorEnd = ThemeColors.buttonEndColor;
        // The background and the line image are applied only when the skin lookup returns a
        // drawable; otherwise the layout's own defaults stay.
        Drawable backgroundDrawable = SkinStrings.tintDrawable(SkinStrings.getDrawable("shape_iot_login_bg"), SkinStrings.createColorStateList(backgroundColorStart, backgroundColorEnd));
        if (nextButton != null && backgroundDrawable != null) {
            nextButton.setBackground(backgroundDrawable);
        }

        Drawable lineDrawable = SkinStrings.getTintedDrawable("deviceaddflow_login_001", ThemeColors.accentColor);
        if (lineDrawable != null && line1Image != null) {
            line1Image.setImageDrawable(lineDrawable);
        }
    }

    ImageView logoImage;

    /**
     * Pops the activity's back stack rather than finishing the activity, returning to whichever
     * screen added this one.
     */
    @Override
    public void onBackAction() {
        super.onBackAction();
        hideKeyboard(passwordEdit);
        if (getActivity() != null) {
            // The activity must still be attached for the fragment manager to be reached.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onMoreAction() {
        super.onMoreAction();
        hideKeyboard(passwordEdit);
    }
}
