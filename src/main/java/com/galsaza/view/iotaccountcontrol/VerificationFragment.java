/*
 * Shows a verification-code screen that works in three modes: login (the forgotten-password flow),
 * change password, or sign-up. The mode comes from the two setters, which must be called before
 * the view is created because initViews reads the flags only once. onCreateView inflates the
 * layout once and then runs initViews, bindListeners, refresh and bindHeaderButtons in that order;
 * the listeners attach to views and dialogs that initViews creates. In login or change-password
 * mode, Next hands the typed code to a ResetPasswordFragment as its reset token, and the resend
 * link calls forgetPassword. In sign-up mode, Next sends the code to verifyCode, and a "0" result
 * returns to the SIGN IN fragment.
 */
package com.galsaza.view.iotaccountcontrol;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.skin.SkinStrings;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.dlg.ConfirmDialog2;
import com.galsaza.view.dlg.LoadingDialog;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class VerificationFragment extends BaseIotFragment {
    /**
     * Prefixed to every log message this fragment writes, so its entries can be filtered.
     */
    private final String TAG = " FragIOTVerificationEDGE ";
    /**
     * If both flags are set, loginMode wins, because initViews and onMoreClicked test it first.
     */
    private boolean loginMode;
    private boolean changePasswordMode;
    /**
     * Cached after the first inflation, so onCreateView returns the same view tree when the
     * fragment's view is recreated.
     */
    private View rootView = null;
    private EditText codeEdit;
    ImageView lineImage;
    private ImageView logoImage;
    private Button nextButton;
    private TextView hintText;
    private TextView resendText;
    private TextView hintText2;
    private LoadingDialog progressDialog;
    /**
     * Shared by two paths: a non-zero verifyCode result shows the server's message in it, and a
     * failed resend shows "Failed". Each path overwrites the label before showing it.
     */
    private LoadingDialog expiredDialog;
    /**
     * Built in initViews; its Try Again action dismisses it and switches to the SIGN IN fragment.
     */
    private ConfirmDialog2 timeoutDialog;


    /**
     * Filled in onMoreClicked just before confirmVerifyCode reads it for the request.
     */
    private String verificationCode;
    private Gson gson = new Gson();
    /**
     * Bound to the looper of the thread that constructs the fragment; the request callbacks post
     * their success steps through it.
     */
    private Handler handler = new Handler();

    /**
     * Has no effect unless called before onCreateView first runs, since the header and hints are
     * chosen only in initViews.
     */
    public void setChangePasswordMode(boolean changePasswordMode) {
        this.changePasswordMode = changePasswordMode;
    }

    public void setLoginMode(boolean loginMode) {
        this.loginMode = loginMode;
    }
    /**
     * Lets a touch outside the dialog dismiss it, so the user can clear the error message without
     * a button.
     */
    private void showDialog(LoadingDialog dialog) {
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    public VerificationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the views; later calls skip all setup and reuse
        // the cached tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_account_verification_default, null);
            initViews();
            bindListeners();
            refresh();
            bindHeaderButtons(rootView);
        }

        return rootView;
    }

    public void initViews() {
        setMoreVisible(rootView, false);
        setBackVisible(rootView, true);

        // The header title follows the mode: login, then change password, otherwise the third
        // sign-up step.
        if (loginMode) {
            setHeaderTitle(rootView, SkinStrings.getString("iot_LOGIN"));
        } else if (changePasswordMode) {
            setHeaderTitle(rootView, SkinStrings.getString("iot_CHANGE_PASSWORD"));
        } else {
            setHeaderTitle(rootView, SkinStrings.getString("iot_SIGN_UP_3_3"));
        }

        // setup() runs before the message and button texts are set on the confirm dialog.
        timeoutDialog = new ConfirmDialog2(getActivity());
        timeoutDialog.setup();
        timeoutDialog.setMessage("Request timed out\nPlease try again");
        timeoutDialog.setButtonTexts("Try Again", "Cancel");

        lineImage = (ImageView) rootView.findViewById(R.id.iv_line1);
        logoImage = (ImageView) rootView.findViewById(R.id.image_logo);
        codeEdit = (EditText) rootView.findViewById(R.id.edit_code);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        hintText = (TextView) rootView.findViewById(R.id.txt_hint);
        hintText2 = (TextView) rootView.findViewById(R.id.txt_hint2);
        resendText = (TextView) rootView.findViewById(R.id.txt_resend);

        progressDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        expiredDialog = new LoadingDialog(getActivity(), false, R.style.CustomDialog_CanClose);

        // The countdown values are 30 * 1000 and 1000 milliseconds; onStop cancels this countdown.
        progressDialog.setCountdown(30 * 1000, 1000);
        progressDialog.setLabel(SkinStrings.getString("iot_Sending_request"), ThemeColors.secondaryTextColor);
        expiredDialog.setAutoSpin(false);
        expiredDialog.setIconResId(R.drawable.deviceaddflow_login_004);
        expiredDialog.setLabel(SkinStrings.getString("Your verication code has expired. Please request a new code."), ThemeColors.secondaryTextColor);

        // Default texts; the mode branch below replaces the hint in login or change-password mode
        // and hides it in sign-up mode.
        hintText.setText(SkinStrings.getString("The verification code has been sent to your mailbox.\n Please check and enter the verification code."));
        codeEdit.setHint(SkinStrings.getString("Verification code"));
        resendText.setText(SkinStrings.getString("iot_Resend_the_verification_code"));
        nextButton.setText(SkinStrings.getString("iot_Next"));
        hintText2.setText(SkinStrings.getString("iot_Please_check_your_spam_folder_if_you_don_t_see_the_message_in_your_inbox_"));

        // Whatever getAccountPassword returns is substituted for the XXXXXXXX placeholder and
        // shown as the mailbox in the hint or resend text.
        String email = ((AccountLoginActivity) getActivity()).getAccountPassword();
        if (loginMode || changePasswordMode) {
            String hintString = SkinStrings.getString("iot_The_verification_code_has_been_sent_to_your_mailbox_XXXXXXXX__Please_check_and_enter_the_verificatio");
            // If the skin string is empty, the default hint set above stays in place and no span
            // is added.
            if (!StringUtils2.isEmpty(hintString)) {
                String newHintString = hintString.replace("XXXXXXXX", email);
                hintText.setText(newHintString);

                int startIndex = hintString.indexOf("XXXXXXXX");
                int endIndex = startIndex + email.length();

                // underline the mail address in the hint
                SpannableString ss = new SpannableString(newHintString);
                // The click handler is empty; the span is used only to recolour and underline the
                // address through updateDrawState.
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ThemeColors.accentColor);
                        ds.setUnderlineText(true);
                    }
                }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hintText.setText(ss);
                // A transparent highlight keeps a tap on the span from flashing a selection
                // colour.
                hintText.setHighlightColor(Color.TRANSPARENT);
            }

            hintText2.setVisibility(View.VISIBLE);
        } else {
            // In sign-up mode the explanatory hint is hidden and the address appears in resendText
            // instead; the Next button gets a top margin of the width_50 dimension.
            hintText.setVisibility(View.GONE);
            codeEdit.setHint(SkinStrings.getString("Please enter verification code"));
            String hintString = SkinStrings.getString("iot_A_verification_code_has_been_sent_to__nXXXXXXXX_");
            String newHintString = hintString.replace("XXXXXXXX", email);
            resendText.setText(newHintString);

            // The cast assumes the button's parent is a LinearLayout.
            LinearLayout.LayoutParams nextButtonLp = (LinearLayout.LayoutParams) nextButton.getLayoutParams();
            nextButtonLp.setMargins(0, (int) getResources().getDimension(R.dimen.width_50), 0, 0);
            nextButton.setLayoutParams(nextButtonLp);

            hintText2.setVisibility(View.GONE);
        }

        logoImage.setVisibility(View.GONE);
    }

    public void bindListeners() {
        timeoutDialog.setActionListener(new ConfirmDialog2.DialogActionListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                ((AccountLoginActivity) getActivity()).showFragmentByTag("SIGN IN", true);
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });

        // The resend text opens onBackClicked and the Next button opens onMoreClicked; both
        // handler names are used as they stand.
        resendText.setOnClickListener(this::onBackClicked);
        nextButton.setOnClickListener(this::onMoreClicked);

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change re-evaluates whether Next is enabled and re-tints the button
                // and the line image.
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void onBackClicked(View v) {
        // In sign-up mode a tap on the resend text does nothing.
        if (loginMode || changePasswordMode) {  //forget password resend
            resendVerificationCode();
        }
    }

    private void onMoreClicked(View v) {
        // This empty check also covers taps made before any text change, because updateButtonState
        // runs only from the text watcher.
        verificationCode = codeEdit.getText().toString();

        if (StringUtils2.isEmpty(verificationCode)) {
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("Please enter confirm code."));
            return;
        }

        hideKeyboard(codeEdit);

        // Login and change-password modes do not check the code with the server here; they pass it
        // on as the reset token to the next fragment.
        if (loginMode) {
            ResetPasswordFragment f = new ResetPasswordFragment();
            f.setFromLogin(loginMode);
            f.setResetToken(verificationCode);
            ((AccountLoginActivity) getActivity()).showFragment(f, true);
        } else if (changePasswordMode) {
            ResetPasswordFragment f = new ResetPasswordFragment();
            f.setFromChangePassword(changePasswordMode);
            f.setResetToken(verificationCode);

            ((AccountLoginActivity) getActivity()).showFragment(f, true);
        } else {
            confirmVerifyCode();
        }
    }

    /**
     * Next is enabled only when the trimmed text is non-empty, so input of only spaces keeps it
     * disabled.
     */
    private void updateButtonState() {
        if (StringUtils2.isEmpty(codeEdit.getText().toString().trim())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }

        int pressColor = ThemeColors.buttonNormalColor;
        int disablePressColor =  ThemeColors.buttonPressedColor;
        // This colour depends on the enabled state set just above, so the enable step must run
        // first: enabled buttons get buttonNormalColor and disabled ones get secondaryTextColor.
        int normalColor = nextButton.isEnabled() ? pressColor : ThemeColors.secondaryTextColor;

        Drawable bgDrawable = SkinStrings.tintDrawable(SkinStrings.getDrawable("shape_iot_cancel_bg"), SkinStrings.createColorStateList(normalColor, disablePressColor));

        if (nextButton != null && bgDrawable != null) {
            nextButton.setBackground(bgDrawable);
        }

        // The line image is re-tinted with the accent colour on every call, and only if both the
        // drawable and the view exist.
        Drawable d = SkinStrings.getTintedDrawable("deviceaddflow_login_001", ThemeColors.accentColor);
        if (d != null && lineImage != null) {
            lineImage.setImageDrawable(d);
        }
    }

    /**
     * Sends the account name and the typed code to verifyCode. The progress dialog stays up until
     * either callback dismisses it.
     */
    private void confirmVerifyCode() {
        progressDialog.show();
        IotAccountService.Companion companion = IotAccountService.Companion;
        IotAccountService service = companion.getInstance();
        service.verifyCode(((AccountLoginActivity) getActivity()).getAccountName(), verificationCode, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                progressDialog.dismiss();

                // A null result only closes the dialog; the user gets no message.
                if (data == null) {
                    return;
                }

                HttpResult res = (HttpResult) data;

                AppLogger.debug("IOT_SERVICE", TAG + "iotConfirmVerifyCode: " + res.message);

                // The response message is parsed as JSON into NormalCallBack; an empty code ends
                // the flow silently.
                NormalCallBack callBack = gson.fromJson(res.message, NormalCallBack.class);
                if (StringUtils2.isEmpty(callBack.getCode())) {
                    return;
                }

                // Code "0" posts onVerified through the handler, which shows the sign-up toast and
                // returns to SIGN IN. Any other code shows the server's message in the expired
                // dialog.
                if (callBack.getCode().equals("0")) {
                    handler.post(this::onVerified);
                } else {
                    expiredDialog.setLabel(callBack.getMessage(), ThemeColors.secondaryTextColor);
                    showDialog(expiredDialog);
                }
            }

            private void onVerified() {
                onSignUpSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                // A failed request closes the dialog and shows a fixed toast about the email or
                // password, whatever the exception was.
                AppLogger.error("IOT_SERVICE", TAG + "Getting result of sign-up verification is failed:" + e.getMessage());

                progressDialog.dismiss();
                WAApplication.instance.showToast(getActivity(), true, "your email or password is incorrect.");
            }
        });
    }

    /**
     * Switches back to the SIGN IN fragment after the toast.
     */
    private void onSignUpSuccess() {
        WAApplication.instance.showToast(getActivity(), true, "Sign Up Successful");
        ((AccountLoginActivity) getActivity()).showFragmentByTag("SIGN IN", true);
    }

    /**
     * Asks forgetPassword to send a new code to the account name. Only a "0" code posts
     * onCodeSent, which does nothing; other codes just close the dialog.
     */
    private void resendVerificationCode() {
        progressDialog.show();
        IotAccountService.Companion companion = IotAccountService.Companion;
        IotAccountService service = companion.getInstance();
        service.forgetPassword(((AccountLoginActivity) getActivity()).getAccountName(), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                progressDialog.dismiss();

                if (data == null) {
                    return;
                }

                HttpResult res = (HttpResult) data;

                AppLogger.error("IOT_SERVICE", TAG + "iotForgetPasswordAccount: " + res.message);
                NormalCallBack callBack = gson.fromJson(res.message, NormalCallBack.class);
                if (StringUtils2.isEmpty(callBack.getCode())) {
                    return;
                }

                if (callBack.getCode().equals("0")) {
                    handler.post(this::onCodeSent);
                }
            }

            private void onCodeSent() {
                // nothing to do once the code has been sent
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.error("IOT_SERVICE", TAG + "Getting result of sign-up is failed:" + e);
                progressDialog.dismiss();
                // A failed resend reuses the expired dialog with the "Failed" label.
                expiredDialog.setLabel(SkinStrings.getString("Failed"), ThemeColors.secondaryTextColor);
                showDialog(expiredDialog);
            }
        });
    }

    /**
     * Reapplies the theme: the header colours and the Next button's text colour.
     */
    public void refresh() {
        applyButtonStyle();
    }

    private void applyButtonStyle() {
        applyHeaderTheme(rootView);

        nextButton.setTextColor(ThemeColors.buttonTextColor);
    }

    /**
     * If the activity was opened from local settings, the back stack is popped; otherwise the
     * whole activity is finished.
     */
    @Override
    public void onBackAction() {
        super.onBackAction();

        hideKeyboard(codeEdit);

        AccountLoginActivity accountLoginActivity = (AccountLoginActivity) getActivity();
        if (accountLoginActivity.isFromLocalSetting()) {
            FragmentNavigator.popBackStack(accountLoginActivity);
        } else {
            accountLoginActivity.finish();
        }
    }

    @Override
    public void onMoreAction() {
        super.onMoreAction();

        hideKeyboard(codeEdit);
    }

    @Override
    public void onStop() {
        super.onStop();

        // reset countdown
        if (progressDialog != null) {
            progressDialog.cancelCountdown();
            progressDialog.dismiss();
        }
    }
}
