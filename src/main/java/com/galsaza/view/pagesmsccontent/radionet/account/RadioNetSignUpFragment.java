/*
 * Shows a radio.net sign-up form (email, username, password, confirmation and three consent
 * checkboxes) and registers the account by posting a form to the partner register endpoint.
 * onCreateView reuses a cached rootView and then runs initViews, bindListeners and applySkin in
 * that order, because the latter two use the views that initViews looks up. One shared text
 * watcher and one checked-change listener both lead into updateSignUpButtonState, which switches
 * the sign-up button between enabled and disabled. On a successful response it posts a Message
 * carrying the credentials to RadioNetEventBus and pops the back stack.
 */
package com.galsaza.view.pagesmsccontent.radionet.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.skin.SkinStrings;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.utils.http.PlainHttpClient;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetBaseFragment;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.events.RadioNetEventBus;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

public class RadioNetSignUpFragment extends RadioNetBaseFragment {
    /**
     * Captured in onCreate and used for back navigation and for showing the loading dialog; other
     * calls fetch getActivity() again.
     */
    private FragmentActivity activity;
    private Button moreButton = null;
    private Button backButton = null;
    private TextView titleText = null;
    private TextView nameText = null;
    private EditText emailEdit = null;
    private EditText passwordEdit = null;
    private EditText usernameEdit;
    private EditText confirmPasswordEdit;

    private TextView continueWithoutButton;
    private TextView signUpLink;

    /**
     * Only the data-protection and terms boxes gate the button and the request; the newsletter box
     * is just read and sent as a flag.
     */
    CheckBox newsletterCheckBox;
    CheckBox dataProtectCheckBox;
    CheckBox termsCheckBox;

    private Button signUpButton;

    private Resources resources = null;

    private TextView newsletterText;
    private TextView termsText;
    private TextView privacyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // rootView lives in the base class and survives view recreation; if it is still attached
        // to an old parent it must be detached, because Android throws when a view that already
        // has a parent is added to another container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_radiode_signup, null);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }

        // Order matters: bindListeners and applySkin dereference fields that initViews assigns, so
        // swapping them would cause a NullPointerException.
        initViews();
        bindListeners();
        applySkin();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        nameText = (TextView) rootView.findViewById(R.id.vtxt_name);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // The more button stays hidden, which is why its click branch below does nothing.
        moreButton.setVisibility(View.GONE);

        initPageView(rootView);

        continueWithoutButton = (TextView) rootView.findViewById(R.id.continuewithoutregistration);
        signUpLink = (TextView) rootView.findViewById(R.id.signup);

        newsletterText = (TextView) rootView.findViewById(R.id.vName1);
        termsText = (TextView) rootView.findViewById(R.id.vName2);
        privacyText = (TextView) rootView.findViewById(R.id.vName3);

        emailEdit = (EditText) rootView.findViewById(R.id.email);
        usernameEdit = (EditText) rootView.findViewById(R.id.username);
        passwordEdit = (EditText) rootView.findViewById(R.id.veditpwd);
        confirmPasswordEdit = (EditText) rootView.findViewById(R.id.comfirmpass);

        // A single watcher instance serves all four fields, so editing any of them recomputes the
        // sign-up button state.
        emailEdit.addTextChangedListener(textWatcher);
        usernameEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
        confirmPasswordEdit.addTextChangedListener(textWatcher);

        newsletterCheckBox = (CheckBox) rootView.findViewById(R.id.onOff1);
        dataProtectCheckBox = (CheckBox) rootView.findViewById(R.id.onOff2);
        termsCheckBox = (CheckBox) rootView.findViewById(R.id.onOff3);

        // Found before the fields are cleared below, because clearing fires the watchers attached
        // above, and updateSignUpButtonState reads this button and the checkboxes.
        signUpButton = (Button) rootView.findViewById(R.id.btn_signup);

        continueWithoutButton.setText(SkinStrings.getString("radiode_Continue_without_registration"));
        signUpButton.setText(SkinStrings.getString("radionet_Sign_Up"));
        titleText.setText("radio.net " + SkinStrings.getString("radionet_register"));

        newsletterText.setText(SkinStrings.getString("radionet_I_would_like_to_get_the_newsletter_"));
        termsText.setText(SkinStrings.getString("radionet_By_creating_an_account_you_agree_to_the_following_Terms_and_conditions_"));
        privacyText.setText(SkinStrings.getString("radionet_I_agree_to_the_processing_of_my_personal_data_for_the_purposes_set_out_in_the_Privacy_Policy_"));

        showEmptyView(rootView, SkinStrings.getString("radionet_No_Result"));
        setListVisible(false);

        // Only email and password are reset each time the views are initialized; username and
        // confirmation keep any text a reused rootView still holds.
        emailEdit.setText("");
        passwordEdit.setText("");

        emailEdit.setHint(SkinStrings.getString("radionet_Email"));
        usernameEdit.setHint(SkinStrings.getString("radionet_Username"));
        passwordEdit.setHint(SkinStrings.getString("radionet_Password"));
        confirmPasswordEdit.setHint(SkinStrings.getString("radionet_Confirm_your_password"));
    }

    private void updateSignUpButtonState() {
        boolean emailNotFilled = emailEdit.getText().length() == 0;
        boolean usernameNotFilled = usernameEdit.getText().length() == 0;
        boolean passwordNotFilled = passwordEdit.getText().length() == 0;
        boolean confpwNonFilled = confirmPasswordEdit.getText().length() == 0;
        boolean emailValid = StringUtils.isValidEmail(emailEdit.getText().toString());

        boolean enabled = !emailNotFilled
                && !usernameNotFilled
                && !passwordNotFilled
                && !confpwNonFilled
                && emailValid
                && dataProtectCheckBox.isChecked()
                && termsCheckBox.isChecked();

        if (enabled) {
            signUpButton.setEnabled(true);
            // Setting a resource background here replaces the skinned gradient that
            // applySkinColors put on the button.
            signUpButton.setBackgroundResource(R.drawable.btn_background);
        } else {
            signUpButton.setEnabled(false);
            signUpButton.setBackgroundResource(R.drawable.global_button_001_highlighted_an);
        }
    }

    @Override
    public void bindListeners() {

        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        signUpButton.setOnClickListener(clickListener);
        continueWithoutButton.setOnClickListener(clickListener);
        signUpLink.setOnClickListener(clickListener);

        // The newsletter box gets no listener because it does not affect whether the button is
        // enabled.
        dataProtectCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        termsCheckBox.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Only afterTextChanged does any work, so the state is recomputed once per edit, after the
     * text has been committed.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateSignUpButtonState();
        }

    };

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            updateSignUpButtonState();
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches by comparing the clicked view's identity against the stored fields; one
            // listener serves all five clickable views.
            if (view == backButton) {
                rootView.clearFocus();
                // Only the email and password fields are asked to drop the keyboard before
                // leaving.
                hideKeyboard(emailEdit);
                hideKeyboard(passwordEdit);

                FragmentNavigator.popBackStack(activity);
            } else if (view == moreButton) {
                // the more button is hidden on this page
            } else if (view == continueWithoutButton) {
                FragmentNavigator.popBackStack(activity);
            } else if (view == signUpLink) {
                // Opens a new instance of this same sign-up screen in the vfrag container.
                RadioNetSignUpFragment f = new RadioNetSignUpFragment();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
            } else if (view == signUpButton) {
                String email = emailEdit.getText().toString();
                String username = usernameEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String cPassword = confirmPasswordEdit.getText().toString();

                // The click validates again even though the button is gated. Checks run in the
                // order email, username, password, confirmation; the first empty one shows its
                // toast and stops the click.
                if (StringUtils.isEmpty(email)) {
                    String text = SkinStrings.getString("radionet_The_username_can_t_be_empty");
                    WAApplication.instance.showToast(getActivity(), true, text);
                    return;
                }

                if (StringUtils.isEmpty(username)) {
                    String text = SkinStrings.getString("radionet_The_username_can_t_be_empty");
                    WAApplication.instance.showToast(getActivity(), true, text);
                    return;
                }

                if (StringUtils.isEmpty(password)) {
                    String text = SkinStrings.getString("radionet_The_password_can_t_be_empty");
                    WAApplication.instance.showToast(getActivity(), true, text);
                    return;
                }

                if (StringUtils.isEmpty(cPassword)) {
                    String text = SkinStrings.getString("radionet_The_password_can_t_be_empty");
                    WAApplication.instance.showToast(getActivity(), true, text);
                    return;
                }

                // Case-sensitive comparison, so "abc" and "Abc" count as a mismatch and show the
                // toast.
                if (!cPassword.equals(password)) {
                    String text = SkinStrings.getString("radionet_The_passwords_don_t_match__Please_enter_same_password_in_both_fields_and_try_again_");
                    WAApplication.instance.showToast(getActivity(), true, text);
                    return;
                }

                boolean newsletter = newsletterCheckBox.isChecked();
                boolean dataProtect = dataProtectCheckBox.isChecked();
                // Unlike the checks above, missing consent ends the click silently, with no toast.
                if (!dataProtect) {
                    return;
                }

                boolean termOfUse = termsCheckBox.isChecked();
                if (!termOfUse) {
                    return;
                }

                // The dialog is shown before the async call, and both callbacks below hide it, so
                // it is never left on screen once a callback runs.
                WAApplication.instance.toggleLoadingDialog(activity, true, SkinStrings.getString("radionet_Registering____"));
                // The html flag is sent as false, and data protection and terms are sent as
                // literal true, because the returns above already required both boxes to be
                // ticked.
                registerAccount(email, password, username, newsletter, false, true, true, new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        // After the dialog is hidden, a null result ends the callback without
                        // posting any event or navigating away.
                        if (result == null) {
                            return;
                        }

                        HttpResult res = (HttpResult) result;
                        if (res == null) {
                            return;
                        }

                        String message = res.message;

                        // Packs what 0 and a map holding the login, the password and a state of
                        // "logout" into a Message that the event bus delivers to its subscribers.
                        Message msg = new Message();
                        msg.what = 0;
                        HashMap<String, String> obj = new HashMap<>();
                        obj.put("login", username);
                        obj.put("pass", password);
                        obj.put("state", "logout");
                        msg.obj = obj;

                        RadioNetEventBus.getInstance().post(msg);

                        // The screen closes only after the event is posted, so subscribers receive
                        // the credentials before the previous screen shows again.
                        FragmentNavigator.popBackStack(activity);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        // A failure only hides the dialog; the form keeps its input so the user
                        // can try again.
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                    }
                });

            }
        }
    };

    /**
     * Clears focus first and hides the keyboard only when the input method manager exists and is
     * active; the flags value 0 requests no special hide behavior.
     */
    private void hideKeyboard(View view) {
        view.clearFocus();
        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds the URL from RadioNetApi.host and turns each boolean into the string "true" or
     * "false". The API key is added last, and the form is posted asynchronously, so the callback
     * fires later rather than before this method returns.
     */
    private void registerAccount(String email, String password, String login, boolean newsletter, boolean html, boolean dataprotect, boolean termsofuse, EmptyResultCallback callback) {
        String url = String.format("https://%s/info/partner_v3/user/register", RadioNetApi.host);

        List<HttpClient.NameValue> parameters = new ArrayList<>();
        parameters.add(new HttpClient.NameValue("email", email));
        parameters.add(new HttpClient.NameValue("password", password));
        parameters.add(new HttpClient.NameValue("login", login));
        parameters.add(new HttpClient.NameValue("newsletter", newsletter ? "true" : "false"));
        parameters.add(new HttpClient.NameValue("newsletterhtml", html ? "true" : "false"));
        parameters.add(new HttpClient.NameValue("dataprotect", dataprotect ? "true" : "false"));
        parameters.add(new HttpClient.NameValue("termsofuse", termsofuse ? "true" : "false"));
        parameters.add(new HttpClient.NameValue("apikey", RadioNetApi.apiKey));
        PlainHttpClient.getInstance().postFormAsync(url, callback, parameters);
    }

    /**
     * Left empty, so skin-change events that reach update repaint nothing; colors are applied only
     * when onCreateView runs.
     */
    @Override
    public void onSkinChanged() {

    }

    @Override
    public void applySkin() {
        applySkinColors();
    }

    /**
     * Colors the email, password and name text only; the username and confirmation fields keep the
     * layout's color.
     */
    private void applySkinColors() {
        emailEdit.setTextColor(ThemeColors.textColor);
        passwordEdit.setTextColor(ThemeColors.textColor);
        nameText.setTextColor(ThemeColors.textColor);

        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);

        // The drawable is skinned twice: first with the default skin, then again with a gradient
        // built from the theme's start and end colors.
        drawable = SkinStrings.skinDrawable(drawable);

        drawable = SkinStrings.skinDrawable(drawable, SkinStrings.createGradient(ThemeColors.gradientStart, ThemeColors.gradientEnd));
        Drawable skinnedDrawable = drawable;

        signUpButton.setBackground(skinnedDrawable);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof SkinInstaller.SkinChangeEvent) {
            onSkinChanged();
        }
    }
}
