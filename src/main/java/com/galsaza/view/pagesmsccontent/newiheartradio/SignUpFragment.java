/*
 * Runs the account sign-up screen for the radio service. The user fills in email, password, ZIP
 * code, birth year, an optional gender and a terms checkbox; the sign-up button checks these
 * fields, creates the account through IHeartRadioApi.createUser, logs the device into the new
 * account and then asks the device for user info. Each callback in that chain hands off to the
 * next one: sign-up result, loginListener, setPullModes, then userInfoListener, which opens
 * IHeartRadioFragment2 or shows a dialog. The savedEmail and savedPassword fields carry the
 * credentials from the click into the login call. The progress dialog opened on the click is
 * closed by whichever callback ends the chain.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.iheart.IHeartRadioAccountManager;
import com.galsaza.action.iheart.IHeartRadioManager;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.IHRExtraItem;
import com.galsaza.model.newiheartradio.IHeartRadioLoginItem;
import com.galsaza.model.newiheartradio.NIHRSignUpItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.dlg.MessageDialogManager;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.newiheartradio.fragments.IHeartRadioBaseFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.DialogHelper;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.TextEncoder;
import config.ThemeColors;

import java.util.Calendar;

/**
 * contentView, itemInfo, handler, resources and isAlarmMode are inherited, not declared here. The
 * view is built once and then reused by every later onCreateView.
 */
public class SignUpFragment extends IHeartRadioBaseFragment {
    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    private Button signInButton;
    private EditText emailEdit;
    private EditText passwordEdit;
    private TextView genderLabel;
    private RadioGroup genderGroup;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private EditText zipCodeEdit;
    private EditText birthYearEdit;
    private CheckBox agreeCheck;
    private TextView agreeText;
    /**
     * Holds the gender choice. It starts true and falls back to true when the checked id matches
     * neither radio button.
     */
    private boolean male = true;

    /**
     * Set in the sign-up click just before createUser and read by the login call in onSignUp.
     * savedPassword holds the encoded password, not the typed text.
     */
    String savedEmail = "";
    String savedPassword = "";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation and listener wiring happen only on first creation, so listeners are never
        // attached twice. getListView must run first because getGridView and refreshTheme use the
        // fields it finds, such as backButton, signInButton and agreeText.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_niheartradio_sign_up, null);
            getListView();
            getGridView();
            refreshTheme();
            initPageView(contentView);
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The text watchers fire only when text changes, so this call sets the starting enabled
        // state. It also replaces the enabled background that refreshTheme set unconditionally.
        updateSignUpButton();

        BottomPlayPagerFragment.setFooterVisible(true);
    }

    @Override
    protected boolean openArtist() {
        return false;
    }

    @Override
    protected void updateBackground() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void getListView() {
        View header = contentView.findViewById(R.id.vheader);
        Drawable dr = null;
        // A null drawable clears any header background set by the layout.
        header.setBackground(dr);

        titleView = ((TextView) contentView.findViewById(R.id.vtitle));
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        // INVISIBLE keeps the button's space in the header, so the title stays centred.
        moreButton.setVisibility(View.INVISIBLE);
        titleView.setText(SkinStrings.getLocalizedString(WAApplication.instance, 0, "iheartradio_Sign_Up"));
        backButton = (Button) contentView.findViewById(R.id.vback);
        signInButton = (Button) contentView.findViewById(R.id.btn_sign_in);
        emailEdit = (EditText) contentView.findViewById(R.id.iheart_accont_edit);
        passwordEdit = (EditText) contentView.findViewById(R.id.iheart_password_edit);

        genderLabel = (TextView) contentView.findViewById(R.id.tv_label);
        genderGroup = (RadioGroup) contentView.findViewById(R.id.vradio_group);
        maleRadio = (RadioButton) contentView.findViewById(R.id.radio_male);
        femaleRadio = (RadioButton) contentView.findViewById(R.id.radio_female);

        zipCodeEdit = (EditText) contentView.findViewById(R.id.et_zip_code);
        birthYearEdit = (EditText) contentView.findViewById(R.id.et_birth_year);

        agreeCheck = (CheckBox) contentView.findViewById(R.id.cb_agree);
        agreeText = (TextView) contentView.findViewById(R.id.tv_agree);

        signInButton.setText(SkinStrings.getLocalizedString(WAApplication.instance, 0, "iheartradio_Sign_Up"));
        emailEdit.setHint(SkinStrings.getLocalizedString(WAApplication.instance, 0, "iheartradio_Email_Address"));
        passwordEdit.setHint(SkinStrings.getLocalizedString(WAApplication.instance, 0, "iheartradio_Password"));
        zipCodeEdit.setHint(SkinStrings.getLocalizedString(WAApplication.instance, 0, "iheartradio_ZIP_Code"));
        birthYearEdit.setHint(SkinStrings.getLocalizedString(WAApplication.instance, 0, "iheartradio_Birth_Year"));
        genderLabel.setText(SkinStrings.getLocalizedString(WAApplication.instance, 0, "iheartradio_Gender__optional_"));
        maleRadio.setText(SkinStrings.getLocalizedString(WAApplication.instance, 0, "iheartradio_Male"));
        femaleRadio.setText(SkinStrings.getLocalizedString(WAApplication.instance, 0, "iheartradio_Female"));
    }

    /**
     * Clears focus first, then asks the input method manager to hide the keyboard for this view's
     * window. When no input method is active the hide call is skipped.
     */
    private void hideKeyboard(View view) {
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void getGridView() {
        // Hides the keyboard for all four edits, then swaps this screen for the login fragment. If
        // itemInfo or its activity is null, the new fragment is dropped and nothing navigates.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(emailEdit);
                hideKeyboard(passwordEdit);
                hideKeyboard(zipCodeEdit);
                hideKeyboard(birthYearEdit);

                IHeartRadioLoginFragment fragment = new IHeartRadioLoginFragment();
                if (itemInfo == null) return;
                if (itemInfo.getFragmentActivity() == null) return;
                fragment.setItemInfo(itemInfo);
                FragmentNavigator.replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), fragment, false);
            }
        });


        // One watcher is shared by all four edits, so a change in any field re-runs
        // updateSignUpButton.
        emailEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);
        zipCodeEdit.addTextChangedListener(inputWatcher);
        birthYearEdit.addTextChangedListener(inputWatcher);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation below uses the raw text, while updateSignUpButton trims. A field of
                // only spaces therefore keeps the button disabled, but inner or outer spaces in
                // real input reach these checks unchanged.
                final String email = emailEdit.getText().toString();
                final String password = passwordEdit.getText().toString();
                final String zipCode = zipCodeEdit.getText().toString();
                final String birthYear = birthYearEdit.getText().toString();

                // With no handler the click does nothing at all, not even a toast.
                if (handler == null) return;

                // matches must cover the whole string, and '.' does not match a newline. "a@b"
                // passes; "@b" and "a@" fail because each side needs at least one character.
                if (!email.matches(".+[@].+")) {
                    WAApplication.instance.showToast(itemInfo.getFragmentActivity(), true,
                            SkinStrings.getLocalizedString(WAApplication.instance, 0, "iheartradio_Invalid_Email_"));
                    return;
                }

                // Examples: a 3-character password is rejected, 4 and 32 characters are accepted,
                // and 33 is rejected.
                if (!isValidPassword(password)) {
                    WAApplication.instance.showToast(itemInfo.getFragmentActivity(), true,
                            SkinStrings.getLocalizedString(WAApplication.instance, 0, "iheartradio_Password_must_be_4_32_characters_"));
                    return;
                }

                if (!isValidBirthYear(birthYear)) {
                    WAApplication.instance.showToast(itemInfo.getFragmentActivity(), true,
                            SkinStrings.getLocalizedString(WAApplication.instance, 0, "iheartradio_Please_enter_a_valid_birth_year_"));
                    return;
                }

                // The loading indicator lasts at most 20000 ms (20 seconds). The callbacks below
                // close it earlier through toggleProgressDialog.
                WAApplication.instance.showLoadingForDuration(itemInfo.getFragmentActivity(), 20000L,
                        SkinStrings.getLocalizedString(WAApplication.instance, 0, "iheartradio_Loading____"));

                // Only the encoded form is stored for the later login. createUser gets the plain
                // text, read again from passwordEdit.
                String newsignpassword = TextEncoder.encode(password, '\u1e00');
                savedEmail = email;
                savedPassword = newsignpassword;

                IHeartRadioApi.createUser(email, passwordEdit.getText().toString(), zipCode, birthYear, new IHeartRadioApi.SignUpCallback() {
                    @Override
                    public void onSignUp(NIHRSignUpItem item) {
                        // 判断是否从闹钟进来

                        DeviceItem device = isAlarmMode ? WAApplication.instance.lastDevice : WAApplication.instance.selectedDevice;

                        // The device is lastDevice in alarm mode and selectedDevice otherwise. On
                        // success the progress dialog stays open until the login or user-info
                        // callbacks close it.
                        if (item != null && item.success) {
                            IHeartRadioAccountManager.getInstance().login(device, "iHeartRadio", savedEmail, savedPassword, "", loginListener);
                        } else {
                            // For a missing or failed result, closes the progress dialog and shows
                            // errors_description. A null item shows an empty message.
                            WAApplication.instance.toggleProgressDialog(itemInfo.getFragmentActivity(), false, null);

                            MessageDlgItem dlgItem = new MessageDlgItem();
                            dlgItem.activity = itemInfo.getFragmentActivity();
                            dlgItem.title = "";
                            dlgItem.message = item == null ? "" : item.errors_description;
                            dlgItem.btnConfimText = SkinStrings.getString("iheartradio_OK");
                            dlgItem.btnConfimColor = ThemeColors.confirmButtonColor;
                            MessageDialogManager.showMessageDialog(dlgItem, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MessageDialogManager.dismissMessageDialog();
                                }
                            });
                        }
                    }

                    @Override
                    public void onSignUpError(String err) {
                        // Transport-level error path: closes progress and shows the error through
                        // DialogHelper. A null error text becomes empty.
                        WAApplication.instance.toggleProgressDialog(itemInfo.getFragmentActivity(), false, null);

                        showDialog("", err == null ? "" : err, SkinStrings.getString("iheartradio_OK"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogHelper.dismissDialog();
                            }
                        });
                    }
                });
            }
        });

        // Any checked id other than the female radio, including the -1 sent when the group is
        // cleared, counts as male.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_female) {
                    male = false;
                } else if (checkedId == R.id.radio_male) {
                    male = true;
                } else {
                    male = true;
                }
            }
        });

        // Ticking or unticking the agreement re-runs the button check; the terms checkbox is one
        // of its five conditions.
        agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSignUpButton();
            }

        });

        // On a ViewGroup, hasFocus is true when any child holds focus. So touching the background
        // while an edit is focused clears focus and hides the keyboard. Returning false lets the
        // touch continue to other handlers.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (contentView.hasFocus()) {
                    contentView.clearFocus();
                    hideKeyboard(emailEdit);
                    hideKeyboard(passwordEdit);
                    hideKeyboard(zipCodeEdit);
                    hideKeyboard(birthYearEdit);
                }
                return false;
            }
        });
    }

    /**
     * Shows the dialog on the fragment's activity; itemInfo must be non-null here.
     */
    private void showDialog(String titleText, String messageText, String neutralText, View.OnClickListener neutralListener) {
        DialogHelper.showDialog(itemInfo.getFragmentActivity(), titleText, messageText, neutralText, neutralListener);
    }

    /**
     * Runs when the device finishes logging into the new account. The item passed in must be an
     * IHeartRadioLoginItem, or the casts below throw ClassCastException. It is filled with the
     * plain text from the edits, then saved.
     */
    private IHeartRadioAccountManager.LoginCallback loginListener = new IHeartRadioAccountManager.LoginCallback() {

        @Override
        public void onLoginSuccess(final IHRExtraItem item) {
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String email = emailEdit.getText().toString();
                    String password = passwordEdit.getText().toString();
                    ((IHeartRadioLoginItem) item).account = email;
                    ((IHeartRadioLoginItem) item).password = password;

                    // When the selected device has no extended info, the login item is not saved,
                    // but the flow still goes on to fetch user info.
                    DeviceInfoExt devInfoExt = WAApplication.instance.selectedDevice.devInfoExt;
                    if (devInfoExt != null) {
                        IHeartRadioManager.getInstance().saveLoginItem(item, devInfoExt.getDeviceUUID());
                    }

                    setPullModes();
                }
            });
        }

        @Override
        public void onLoginFailure(Throwable t) {
            // Failure only logs and closes the progress dialog; the user sees no message.
            AppLogger.log("MUZO-UI", "从盒子登录失败！！！");
            WAApplication.instance.toggleProgressDialog(itemInfo.getFragmentActivity(), false, null);
        }
    };

    /**
     * Picks the device with the same alarm-mode rule as the sign-up callback, so login and
     * user-info requests go to the same device.
     */
    private void setPullModes() {
        // 判断是否从闹钟进来
        DeviceItem device = isAlarmMode ? WAApplication.instance.lastDevice : WAApplication.instance.selectedDevice;
        IHeartRadioAccountManager.getInstance().getUserInfo(device, "iHeartRadio", userInfoListener);
    }

    /**
     * onSuccess closes the progress dialog before branching on msg, which must be non-null. Three
     * values are handled; any other msg closes the spinner and does nothing else.
     */
    private IHeartRadioAccountManager.IHeartRadioCallback userInfoListener = new IHeartRadioAccountManager.IHeartRadioCallback() {

        @Override
        public void onSuccess(final NIHeartRadioGetUserInfoItem userInfo) {

            AppLogger.log("MUZO-UI", "从盒子获取用户信息成功！！！");
            WAApplication.instance.toggleProgressDialog(itemInfo.getFragmentActivity(), false, null);
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {


                    // The device reports a logged-in account. The user info is saved and this
                    // screen is replaced by the main radio page.
                    if (userInfo.msg.equals("Auto_Define")) {
                        AppLogger.log("MUZO-UI", "盒子已经有iHeartRadio用户登录！！！      msg: " + userInfo.msg + ", name: " + userInfo.name + ", profileId: " + userInfo.profileId);

                        // Saves under the speaker's uuid before switching to the
                        // home page.
                        IHeartRadioManager.getInstance().saveUserInfo(userInfo, deviceUuid);

                        IHeartRadioFragment2 fragment = new IHeartRadioFragment2();
                        // Saving happens before this check, so the info is kept even when
                        // navigation is skipped.
                        if (itemInfo.getFragmentActivity() == null) return;
                        fragment.setItemInfo(itemInfo);
                        FragmentNavigator.replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), fragment, false);

                    } else if (userInfo.msg.equals("not login")) {
                        // Shows the "Login_failure" message in a further posted task. Closing
                        // progress again repeats the close done at the top of onSuccess.
                        AppLogger.log("MUZO-UI", "盒子没有iHeartRadio用户登录！！！");
                        if (handler == null) return;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.toggleProgressDialog(itemInfo.getFragmentActivity(), false, null);

                                MessageDlgItem dlgItem = new MessageDlgItem();
                                dlgItem.activity = itemInfo.getFragmentActivity();
                                dlgItem.title = "";
                                dlgItem.message = SkinStrings.getString("iheartradio_Login_failure");
                                dlgItem.btnConfimText = SkinStrings.getString("iheartradio_OK");
                                dlgItem.btnConfimColor = ThemeColors.confirmButtonColor;
                                MessageDialogManager.showMessageDialog(dlgItem, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MessageDialogManager.dismissMessageDialog();
                                    }
                                });
                            }
                        });
                    } else if (userInfo.msg.equals("action timeout")) {
                        // Same dialog shape as the not-logged-in branch, but it uses the
                        // "Login_failed" key.
                        AppLogger.log("MUZO-UI", "用户登录超时！！！");

                        if (handler == null) return;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.toggleProgressDialog(itemInfo.getFragmentActivity(), false, null);

                                MessageDlgItem dlgItem = new MessageDlgItem();
                                dlgItem.activity = itemInfo.getFragmentActivity();
                                dlgItem.title = "";
                                dlgItem.message = SkinStrings.getString("iheartradio_Login_failed");
                                dlgItem.btnConfimText = SkinStrings.getString("iheartradio_OK");
                                dlgItem.btnConfimColor = ThemeColors.confirmButtonColor;
                                MessageDialogManager.showMessageDialog(dlgItem, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MessageDialogManager.dismissMessageDialog();
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onFailure(Throwable t) {
            // Like login failure, this only logs and removes the progress dialog.
            AppLogger.log("MUZO-UI", "从盒子获取用户信息失败！！！");

            WAApplication.instance.toggleProgressDialog(itemInfo.getFragmentActivity(), false, null);
        }
    };


    @Override
    public void refreshTheme() {
        super.refreshTheme();

        // Rebuilds the agreement text each time the theme refreshes. Its setText call replaces
        // older content, so repeated refreshes never duplicate the links.
        setupAgreeText();

        signInButton.setBackgroundResource(R.drawable.iheart_button_4_select);

        // The back icon is wrapped, then tinted with a state list: white when normal and gray when
        // pressed.
        Drawable dr = resources.getDrawable(R.drawable.select_icon_menu_back);
        dr = SkinStrings.wrapDrawable(dr);

        int colorNormal = resources.getColor(R.color.white);
        int colorPressed = resources.getColor(R.color.gray);
        dr = SkinStrings.tintDrawable(dr, SkinStrings.createColorStateList(colorNormal, colorPressed));

        if (backButton != null && dr != null) {
            backButton.setBackground(dr);
        }
    }

    /**
     * Builds "text1 + link + text2 + link" in one TextView. Each link is a ClickableSpan that
     * covers its whole string. LinkMovementMethod is needed for the spans to receive taps, and a
     * transparent highlight hides the colour flash on tap.
     */
    private void setupAgreeText() {

        String text1 = SkinStrings.getLocalizedString(WAApplication.instance, 0, "iheartradio_I_agree_to_the_");
        String str1 = SkinStrings.getLocalizedString(WAApplication.instance, 0, "iheartradio_Terms_of_Service");
        String text2 = SkinStrings.getLocalizedString(WAApplication.instance, 0, "iheartradio__and_");
        // The period is part of the second link string, so it is also underlined and clickable.
        String str2 = SkinStrings.getLocalizedString(WAApplication.instance, 0, "iheartradio_Privacy_Policy") + ".";

        agreeText.setText(text1);

        SpannableString spannableString1 = new SpannableString(str1);
        spannableString1.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Drawn white with an underline instead of the default link colour.
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                openTermsOfService();
            }
        }, 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreeText.append(spannableString1);
        agreeText.append(text2);

        SpannableString spannableString2 = new SpannableString(str2);
        spannableString2.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                openPrivacyPolicy();
            }
        }, 0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreeText.append(spannableString2);
        agreeText.setHighlightColor(Color.TRANSPARENT);
        agreeText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sends ACTION_VIEW for the policy page. startActivity throws ActivityNotFoundException when
     * no app can open the link.
     */
    private void openPrivacyPolicy() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.iheart.com/news/iheartradiocom-privacy-and-cookie-notice-12516929/"));
        startActivity(intent);
    }

    private void openTermsOfService() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.iheart.com/news/terms-of-use-11584658/"));
        startActivity(intent);
    }

    /**
     * Only onTextChanged does work; the other two callbacks are empty.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSignUpButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Trims each field, so "  " counts as empty. Gender is not checked, since it is optional. All
     * four trimmed fields must be non-empty and the box ticked, or the button stays disabled.
     */
    private void updateSignUpButton() {
        String email = emailEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String zipCode = zipCodeEdit.getText().toString().trim();
        String birthYear = birthYearEdit.getText().toString().trim();
        boolean agree = agreeCheck.isChecked();

        if (email.equals("") || password.equals("") || zipCode.equals("") || birthYear.equals("") || !agree) {
            setSignUpEnabled(false);
        } else {
            setSignUpEnabled(true);
        }
    }

    /**
     * Swaps the background along with the enabled state, so the look always matches whether the
     * button can be clicked.
     */
    private void setSignUpEnabled(boolean enabled) {
        if (enabled) {
            signInButton.setEnabled(true);
            signInButton.setBackgroundResource(R.drawable.iheart_button_4_select);
        } else {
            signInButton.setEnabled(false);
            signInButton.setBackgroundResource(R.drawable.iheart_button_3_default);
        }
    }

    /**
     * Length is counted in UTF-16 units on the untrimmed string, so spaces count toward the 4 to
     * 32 limit.
     */
    public boolean isValidPassword(String password) {
        return password.length() >= 4 && password.length() <= 32;
    }

    /**
     * Any parse failure returns false, for example "" or "19x0". Age is the current year minus the
     * entered year and must be 1 to 100. The current year itself gives 0 and is rejected, the year
     * before gives 1 and is accepted, and a future year gives a negative age and is rejected.
     */
    public boolean isValidBirthYear(String birthYear) {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        int year = 0;
        try {
            year = Integer.parseInt(birthYear);
        } catch (Exception e) {
            return false;
        }

        int age = thisYear - year;
        if (age < 1 || age > 100) {
            return false;
        }

        return true;
    }

    /**
     * contentView is not released here, so onCreateView later returns the same view with its
     * listeners still attached.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
