/*
 * Runs the first step of password recovery: the user types an email (the hint says username when
 * AppConfig.loginByUsername is set) and taps Next. The entry goes to lookUpByEmail; on code "0"
 * with a username, the username and email are stored on AccountLoginActivity and forgetPassword is
 * called for that username. When that reply is also code "0", a VerificationFragment in login mode
 * is shown. One loading dialog covers both requests, and updateNextButtonState enables and
 * recolors Next on every text change.
 */
package com.galsaza.view.iotaccountcontrol;

import android.content.res.Resources;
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
import com.galsaza.view.dlg.LoadingDialog;
import com.galsaza.view.iotaccountcontrol.model.callback.LookEmailCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import config.AppConfig;
import config.ThemeColors;

public class IotForgotPasswordFragment extends BaseIotFragment {
    /**
     * Prefix added to each log line from this screen.
     */
    private final String logTag = " FragIOTForgetPassword ";
    ImageView lineTopView;

    ImageView logoView;
    private EditText emailEdit;
    private TextView emailLabel;
    private Button nextButton;
    private LoadingDialog loadingDialog;
    private Resources resources;

    public IotForgotPasswordFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Results of the two requests: email holds what was typed and username what the lookup
     * returned; requestUsername reads username, so the lookup must complete first.
     */
    private View rootView = null;
    private Gson gson = new Gson();
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler();
    private String email = "";
    private String username = "";

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        // Resources are refreshed on every call, while the view setup below runs only on the first
        // one.
        resources = WAApplication.instance.getResources();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_account_forgot_password_defualt, null);

            initViews();
            initListeners();
            setupView();
            bindHeaderButtons(rootView);
        }
        return rootView;
    }


    public void initViews() {
        lineTopView = (ImageView) rootView.findViewById(R.id.iv_line1);

        logoView = (ImageView) rootView.findViewById(R.id.image_logo);
        emailEdit = (EditText) rootView.findViewById(R.id.edit_name);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        // The loading dialog is given a 30 000 ms countdown that ticks every 1 000 ms.
        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        emailLabel = (TextView) rootView.findViewById(R.id.txt_email_label);
        loadingDialog.setCountdown(30 * 1000, 1000);

        setMoreVisible(rootView, false);
        setHeaderTitle(rootView, SkinStrings.getString("iot_LOGIN"));

        logoView.setVisibility(View.GONE);

        // The hint follows AppConfig.loginByUsername, but the entry is always sent to
        // lookUpByEmail.
        emailEdit.setHint(SkinStrings.getString(AppConfig.loginByUsername ? "Username" : "Email address"));
        emailLabel.setText(SkinStrings.getString("iot_Enter_the_email_address_you_used_to_create_your_account_to_retrieve_your_password_"));
        nextButton.setText(SkinStrings.getString("iot_Next"));
    }


    public void initListeners() {
        emailEdit.addTextChangedListener(emailWatcher);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClicked(v);
            }
        });
    }

    private void onMoreClicked(View v) {
        hideKeyboard(emailEdit);
        // Returns without a request when the field is empty; the keyboard is hidden first either
        // way.
        if (StringUtils2.isEmpty(emailEdit.getText().toString()))
            return;

        loadingDialog.show();

        email = emailEdit.getText().toString();
        // The dialog opened above is dismissed in the callbacks; on the code "0" path it stays up
        // across the second request and is dismissed by requestUsername's callbacks.
        IotAccountService.getInstance().lookUpByEmail(email, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj == null)
                    return;

                HttpResult result = (HttpResult) obj;
                AppLogger.debug("IOT_SERVICE", logTag + "iotForgetPasswordAccount: " + result.message);
                // The reply body in result.message is parsed as JSON: a missing code only closes
                // the dialog, code "0" continues, and any other code closes it and shows the
                // server message.
                LookEmailCallBack callBack = gson.fromJson(result.message, LookEmailCallBack.class);
                if (StringUtils2.isEmpty(callBack.getCode()))
                    loadingDialog.dismiss();

                else if (callBack.getCode().equals("0")) {
                    if (callBack.getResult() != null && !StringUtils2.isEmpty(callBack.getResult().getUsername())) {
                        // The activity keeps the username and, through setAccountPassword, the
                        // email, for the screens that follow.
                        username = callBack.getResult().getUsername();
                        ((AccountLoginActivity) getActivity()).setAccountName(username);
                        ((AccountLoginActivity) getActivity()).setAccountPassword(email);
                        requestUsername();
                    } else
                        WAApplication.instance.showToast(getActivity(), true, "Username is empty");

                } else {
                    loadingDialog.dismiss();
                    WAApplication.instance.showToast(getActivity(), true, callBack.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                loadingDialog.dismiss();
                if (e != null) {
                    AppLogger.error("IOT_SERVICE", logTag + "Getting result of sign-up is failed:" + e.getLocalizedMessage());
                    WAApplication.instance.showToast(getActivity(), true, e.getMessage());
                }
            }
        });
    }

    private void requestUsername() {
        // Second request: asks the service to start the password reset for the username the lookup
        // returned.
        IotAccountService.getInstance().forgetPassword(username, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Dismissed first so every reply, including an empty one, closes the dialog.
                loadingDialog.dismiss();

                if (obj ==  null) return;
                HttpResult result = (HttpResult) obj;
                AppLogger.debug("IOT_SERVICE", logTag + "iotForgetPasswordAccount: " + result.message);
                NormalCallBack callBack = gson.fromJson(result.message, NormalCallBack.class);
                if (StringUtils2.isEmpty(callBack.getCode())) return;
                if (callBack.getCode().equals("0")) {
                    // Navigation is posted to the handler rather than run inside the callback, so
                    // it happens on that handler's looper.
                    handler.post(() -> {
                        VerificationFragment fragment = new VerificationFragment();
                        // Login mode is set on the new fragment before it is shown.
                        fragment.setLoginMode(true);
                        ((AccountLoginActivity)getActivity()).showFragment(fragment, true);
                    });
                }
                else {
                    WAApplication.instance.showToast(getActivity(), true, callBack.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                loadingDialog.dismiss();
                if (e != null) {
                    AppLogger.error("IOT_SERVICE", logTag + "Getting result of sign-up is failed:" + e.getLocalizedMessage());
                    WAApplication.instance.showToast(getActivity(), true, e.getMessage());
                }

            }
        });
    }

    public void setupView() {
        applyStyle();
    }

    private void applyStyle() {
        applyHeaderTheme(rootView);
        nextButton.setTextColor(ThemeColors.buttonTextColor);
        updateNextButtonState();
    }

    private void updateNextButtonState() {
        // Next is enabled only when the trimmed text is non-empty; for example "   " disables it
        // and " a " enables it.
        boolean isValidUsername = !StringUtils2.isEmpty(emailEdit.getText().toString().trim());
        if (isValidUsername)
            nextButton.setEnabled(true);
        else
            nextButton.setEnabled(false);

        int color1 = ThemeColors.buttonStartColor;
        int color2 = ThemeColors.buttonEndColor;
        // A disabled button gets a state list starting from secondaryColor instead of
        // buttonStartColor; both states rebuild the same drawable, only the colors differ.
        if (!nextButton.isEnabled())
            color1 = ThemeColors.secondaryColor;

        Drawable roundDrable = SkinStrings.getDrawableByName("shape_iot_login_bg");
        Drawable newImg = SkinStrings.tintDrawable(roundDrable, SkinStrings.createColorStateList(color1, color2));
        if (nextButton != null && newImg != null)
            nextButton.setBackground(newImg);

        // The divider line is a shared image tinted with primaryColor.
        Drawable lineDrawable = SkinStrings.getTintedDrawable("deviceaddflow_login_001", ThemeColors.primaryColor);
        if (lineTopView != null && lineDrawable != null)
            lineTopView.setImageDrawable(lineDrawable);
    }

    TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Runs on each character change, so the button state follows the text as it is typed.
            updateNextButtonState();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onBackAction() {
        super.onBackAction();
        hideKeyboard(emailEdit);
        // Returns early when the fragment is detached, since there is then no fragment manager to
        // pop.
        if (getActivity() == null)
            return;
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
