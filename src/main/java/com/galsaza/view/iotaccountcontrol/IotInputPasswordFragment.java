/*
 * Collects and checks the password for a new account, then submits the sign-up. initViews reads
 * the username and email that earlier screens stored on AccountLoginActivity; the submit handler
 * requires both fields to pass isValidPassword and to be equal before it shows the loading dialog
 * and calls signUp. signUpCallback closes the loading dialog, on code "0" stores the values back
 * on the activity and shows the fragment tagged VERIFICATION, and otherwise fills errorDialog with
 * the message and shows it. Two toggles switch each field between masked and visible text.
 */
package com.galsaza.view.iotaccountcontrol;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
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
import com.skin.SkinStrings;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.HtmlStrings;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.dlg.LoadingDialog;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

public class IotInputPasswordFragment extends BaseIotFragment
{

    private View rootView;
    private ImageView logoView;
    ImageView lineTopView;
    ImageView lineBottomView;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private ToggleButton hidePasswordToggle;
    private ToggleButton hideConfirmToggle;
    private Button signUpButton;
    private TextView hintView;

    /**
     * Two dialogs: one shown while the request runs, and one that shows an icon and the error text
     * without spinning and can be closed by the user.
     */
    private LoadingDialog loadingDialog;
    private LoadingDialog errorDialog;

    public IotInputPasswordFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    private Gson gson = new Gson();
    private Handler handler = new Handler();

    /**
     * Filled from the activity in initViews and from the field on submit; the success callback
     * reads all three.
     */
    private String userName ="";
    private String email ="";
    private String password ="";
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only when the view is first inflated; later calls reuse it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_input_password_default, null);

            initViews();
            initListeners();
            setupView();
            bindHeaderButtons(rootView);
        }
        return rootView;
    }


    public void initViews()
    {
        lineTopView = (ImageView) rootView.findViewById(R.id.iv_line1);
        lineBottomView = (ImageView) rootView.findViewById(R.id.iv_line2);

        logoView = (ImageView)rootView.findViewById(R.id.image_logo);
        passwordEdit = (EditText)rootView.findViewById(R.id.edit_password);
        confirmPasswordEdit = (EditText)rootView.findViewById(R.id.edit_confirm_password);
        hidePasswordToggle = (ToggleButton)rootView.findViewById(R.id.hide_pwd);
        hideConfirmToggle = (ToggleButton)rootView.findViewById(R.id.hide_confirm_pwd);
        signUpButton = (Button)rootView.findViewById(R.id.btn_sign_up);
        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        // The error dialog has no auto spin and a fixed icon; its label starts empty and is
        // replaced with the server or exception message before it is shown.
        errorDialog = new LoadingDialog(getActivity(), false, R.style.CustomDialog_CanClose);
        errorDialog.setAutoSpin(false);
        errorDialog.setIconResId(R.drawable.deviceaddflow_login_004);
        errorDialog.setLabel("", ThemeColors.secondaryColor);

        setHeaderTitle(rootView, SkinStrings.getString("iot_SIGN_UP_2_3"));

        setBackVisible(rootView, true);
        setMoreVisible(rootView, false);

        // Assumes the host is AccountLoginActivity and that earlier steps stored these values;
        // here getAccountPassword supplies the email.
        userName = ((AccountLoginActivity)getActivity()).getAccountName();
        email = ((AccountLoginActivity)getActivity()).getAccountPassword();

        hintView = (TextView)rootView.findViewById(R.id.txt_password_hint);
        // The hint starts with an inline image from HtmlStrings, tinted dark gray, followed by the
        // rule text.
        hintView.setText(Html.fromHtml(HtmlStrings.getImgTag(), HtmlStrings.createTintedImageGetter(WAApplication.instance.getApplicationContext(), getResources().getColor(R.color.dark_gray)), null));
        // The regex strips horizontal whitespace from both ends of the skin string before it is
        // appended.
        hintView.append(SkinStrings.getString("iot_______Your_password_needs_to_meet_the_following_conditions__nAt_least_one_number_or_one_symbol_is_in").replaceAll("(^\\h*)|(\\h*$)", "") );

        // The confirm toggle is hidden, though its listener below still sets the confirm field's
        // input type.
        hideConfirmToggle.setVisibility(View.GONE);

        signUpButton.setText(SkinStrings.getString("iot_Submit"));
    }


    public void initListeners()
    {
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(passwordEdit);
                hideKeyboard(confirmPasswordEdit);

                password = passwordEdit.getText().toString();
                String confirmPassword = confirmPasswordEdit.getText().toString();
                // Both entries must pass the strength check before they are compared; a mismatch
                // between two valid entries gets its own toast and stops the request.
                if (isValidPassword(password) && isValidPassword(confirmPassword))
                {
                    if (!password.equals(confirmPassword))
                    {
                        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("Password doesn't match"));
                        return;
                    }

                    // The loading dialog appears only once the request is actually sent;
                    // signUpCallback dismisses it.
                    loadingDialog.show();
                    signUpAccount(userName, email, password);
                }
                else
                    WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("Password strength failure"));
            }
        });

        hidePasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isVisable) {
                hideKeyboard(passwordEdit);
                // A false state shows the password as plain text and true masks it; the cursor is
                // then placed at the end of the text.
                if (!isVisable)
                {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else
                {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
        // Set after the listener is attached, so a change to checked runs the listener and masks
        // the field.
        hidePasswordToggle.setChecked(true);

        hideConfirmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isVisable) {
                hideKeyboard(confirmPasswordEdit);
                if (!isVisable)
                {
                    confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else
                {
                    confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().toString().length());
            }
        });
        hideConfirmToggle.setChecked(true);
    }

    private boolean isValidPassword(String pwd)
    {
        // Rules in order: non-empty, at least 8 characters, one character from the letter class in
        // the pattern, and one digit. For example "abcdefg1" passes, "abcdefgh" fails on the digit
        // and "abc123" fails on length.
        if (TextUtils.isEmpty(pwd))
            return false;

        if (pwd.length() < 8)
            return false;

        if (!pwd.matches(".*[a-zA-z].*"))
            return false;

        if (!pwd.matches(".*[0-9].*"))
            return false;

        return true;
    }


    @Override
    public void onBackAction()
    {
        super.onBackAction();
        if (getActivity() == null)
            return;

        hideKeyboard(passwordEdit);
        hideKeyboard(confirmPasswordEdit);

        AccountLoginActivity activity = (AccountLoginActivity)getActivity();
        // Entered from local settings, the screen is popped through FragmentNavigator; otherwise
        // the whole activity is finished.
        if(activity.isFromLocalSetting()){
            FragmentNavigator.popBackStack(activity);
        }else{
            activity.finish();
        }
    }

    public void setupView()
    {
        applyHeaderTheme(rootView);
        signUpButton.setTextColor(ThemeColors.buttonTextColor);
        applyButtonStyle();
    }


    private void applyButtonStyle()
    {
        int color1 = ThemeColors.buttonStartColor;
        int color2 = ThemeColors.buttonEndColor;

        Drawable btnDrable = SkinStrings.getDrawableByName("shape_iot_login_bg");
        Drawable img = SkinStrings.tintDrawable(btnDrable, SkinStrings.createColorStateList(color1, color2));
        if (signUpButton != null && img != null)
            signUpButton.setBackground(img);

        Drawable lineDrawable = SkinStrings.getTintedDrawable("deviceaddflow_login_001", ThemeColors.primaryColor); //同一图片不同颜色
        // One tinted drawable is shared by both divider lines.
        if(lineDrawable!=null)
        {
            if (lineTopView != null && lineDrawable != null)
                lineTopView.setImageDrawable(lineDrawable);
            if (lineBottomView != null && lineDrawable != null)
                lineBottomView.setImageDrawable(lineDrawable);
        }
    }

    private void signUpAccount(String username, String email, String pwd)
    {
        // Arguments reach signUp in the order username, password, email.
        IotAccountService.getInstance().signUp(username, pwd, email, signUpCallback);
    }

    private HttpClient.ResultCallback signUpCallback = new HttpClient.ResultCallback() {
        @Override
        public void onSuccess(Object obj) {
            // Dismissed first so the loading dialog closes on every reply, including an empty one.
            loadingDialog.dismiss();

            if (obj == null)
                return;
            HttpResult result = (HttpResult) obj;
            AppLogger.debug("IOT_SERVICE", "FragIOTInputPasswordEDGE iotSignUpAccount: " + result.message);
            NormalCallBack callBack = gson.fromJson(result.message, NormalCallBack.class);
            // A missing code ends handling silently; code "0" continues and any other code shows
            // the error dialog.
            if (StringUtils2.isEmpty(callBack.getCode()))
                return;
            if (callBack.getCode().equals("0")) {
                // Posted to the handler so the activity updates and the navigation run on its
                // looper; each value is stored only when non-empty.
                handler.post(() -> {
                    if (!StringUtils2.isEmpty(userName))
                        ((AccountLoginActivity)getActivity()).setAccountName(userName);

                    if (!StringUtils2.isEmpty(password))
                        ((AccountLoginActivity)getActivity()).setPendingFragmentTag(password);

                    if (!StringUtils2.isEmpty(email))
                        ((AccountLoginActivity)getActivity()).setAccountPassword(email);

                    ((AccountLoginActivity)getActivity()).showFragmentByTag("VERIFICATION", true);
                });
            }
            else {
                errorDialog.setLabel(callBack.getMessage(), ThemeColors.secondaryColor);
                showDialog(errorDialog);
            }
        }

        @Override
        public void onFailure(Exception e) {
            loadingDialog.dismiss();
            if (e != null) {
                AppLogger.error("IOT_SERVICE", "FragIOTInputPasswordEDGE Getting result of sign-up is failed:" + e);
                errorDialog.setLabel(e.getLocalizedMessage(), ThemeColors.secondaryColor);
            }
            // Shown even when e is null, in which case the label keeps its previous text.
            showDialog(errorDialog);
        }
    };

    private void showDialog(LoadingDialog dialog) {
        // Allows closing by an outside touch each time before the dialog is shown.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
