/*
 * Builds and runs the account login screen. When the view is first created, getListView finds the
 * widgets, fills in any saved username and password, and builds the sign-up link; getGridView then
 * attaches the listeners, and refreshTheme colors them. These three must run in that order,
 * because each uses fields set by the one before. The confirm button calls doLogin, which checks
 * the fields, encodes the password and sends it through RhapsodyRequestAction. The login callback
 * then either saves the credentials and asks the device for its user info, or shows the server's
 * message. A loading dialog stays up for the whole exchange and is closed by whichever path
 * finishes it.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.rhapsody.AccountManager;
import com.galsaza.action.rhapsody.RhapsodyRequestAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyBaseItem;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyLoginItem;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.FragmentUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.TextEncoder;
import com.galsaza.view.pagesmsccontent.dialog.ConfirmDialogHelper;

import config.ThemeColors;

/**
 * Keeps the typed username and password in fields between doLogin and the login callback, because
 * the callback saves them only after the server accepts them.
 */
public class RhapsodyLoginFragment extends BaseRhapsodyFragment {
    // 状态栏
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton;
    // message
    private EditText usernameEdit = null;
    private EditText passwordEdit = null;
    private Button confirmButton = null;

    private TextView signUpView = null;

    /**
     * Holds the raw text from the edit fields, not the encoded password, so saveUserInfo stores
     * what the user typed; it is set only in doLogin.
     */
    String username;
    String password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view tree only once and reuses rootView afterwards, so listeners and
        // prefilled text are not set again when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_login, null);
            getListView();
            getGridView();
            refreshTheme();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the bottom player footer while this screen is alive; onDestroy hides it again.
        BottomPlayPagerFragment.setFooterVisible(true);
    }

    @Override
    public void getListView() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);

        usernameEdit = (EditText) rootView.findViewById(R.id.et_username);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_passwd);
        confirmButton = (Button) rootView.findViewById(R.id.vconfirm);
        signUpView = (TextView) rootView.findViewById(R.id.vsignup);
        usernameEdit.setHint(SkinStrings.getString(WAApplication.instance, 0, "napster_Email_Username"));
        passwordEdit.setHint(SkinStrings.getString(WAApplication.instance, 0, "napster_Password"));
        confirmButton.setText(SkinStrings.getString(WAApplication.instance, 0, "napster_Login"));

        // INVISIBLE rather than GONE keeps the button's space in the top bar, so the title stays
        // where it is.
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(rootView);
        showUpgradeDialog();

        // Prefills the form only when both the stored username and password are non-empty; a
        // half-filled record leaves both fields blank. The early return is safe to take because
        // nothing else follows in this method.
        RhapsodyGetUserInfoItem item = loadUserInfo(openArtist());
        if (item != null) {
            if (StringUtils.isEmpty(item.username) || StringUtils.isEmpty(item.passwd)) {
                return;
            }
            usernameEdit.setText(item.username);
            passwordEdit.setText(item.passwd);
        }
    }

    /**
     * Builds the sign-up line, not a dialog: the plain prompt text followed by a clickable span
     * for the sign-up words.
     */
    private void showUpgradeDialog() {
        String part1 = SkinStrings.getString(WAApplication.instance, 0, "napster_Don_t_have_an_account_");
        String part2 = SkinStrings.getString(WAApplication.instance, 0, "napster_Sign_up_now");
        signUpView.setText(part1 + " ");
        signUpView.setTextColor(ThemeColors.textColor);

        SpannableString ss = new SpannableString(part2);
        // The span covers the whole of part2, from 0 to its length, so every character of the
        // sign-up words opens the sign-up page. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge outside the link.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeColors.linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View v) {
                openSignUpPage();
            }
        },0, part2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        signUpView.append(ss);
        // The transparent highlight hides the pressed background on the link. LinkMovementMethod
        // is required, because without it the TextView never sends clicks to the ClickableSpan.
        signUpView.setHighlightColor(Color.TRANSPARENT);
        signUpView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Chooses one of two web addresses with the same flag that picks the screen title, then opens
     * it in a browser. Any exception, such as ActivityNotFoundException when no app can handle the
     * intent, is swallowed, so the tap does nothing.
     */
    private void openSignUpPage() {
        try{
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri contentUrl = initIHeartRadioOptions()?Uri.parse("https://order.rhapsody.com/checkout/rdp"):Uri.parse("https://www.aldilife.com/de/aktion");
            intent.setData(contentUrl);
            startActivity(intent);
        }catch(Exception e){
        }
    }

    @Override
    public void getGridView() {
        // Both buttons share clickListener, which decides what to do by comparing the view it
        // receives against each button.
        backButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        // A touch on the background takes focus away from the fields and hides the keyboard.
        // Returning false leaves the touch unconsumed, so normal event handling continues.
        rootView.setOnTouchListener(new View.OnTouchListener() {
                                 @Override
                                 public boolean onTouch(View v, MotionEvent event) {
                                     if (rootView.hasFocus()) {
                                         rootView.clearFocus();
                                         updatePullMode();
                                     }
                                     return false;
                                 }
                             }
        );
    }

    /**
     * This is the only button handler passed to the hint dialog, and all it does is close the
     * dialog.
     */
    View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConfirmDialogHelper.dismissDialog();
        }
    };
    private void showHintDialog(String title, String msg, String btn_ok)
    {
        ConfirmDialogHelper.showDialog(getActivity(), title, msg, btn_ok, emptyClickListener);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void refreshTheme() {
        super.refreshTheme();
        // Tints each field's icon with the theme text color. If tintDrawable returns null, the
        // field keeps whatever drawable it already had.
        Drawable dr = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_003);
        dr = SkinStrings.tintDrawable(WAApplication.instance, dr, ThemeColors.textColor);
        if (dr != null) {
            usernameEdit.setCompoundDrawables(dr, null, null, null);
        }
        usernameEdit.setTextColor(ThemeColors.textColor);

        dr = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_005);
        dr = SkinStrings.tintDrawable(WAApplication.instance, dr, ThemeColors.textColor);
        if (dr != null) {
            passwordEdit.setCompoundDrawables(dr, null, null, null);
        }
        passwordEdit.setTextColor(ThemeColors.textColor);

        // Wraps the button background and gives it a color state list, so it shows the normal
        // color at rest and the pressed color while touched.
        Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        d = SkinStrings.wrapDrawable(d);
        ColorStateList dlSC = SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        d = SkinStrings.applyTintList(d, dlSC);
        confirmButton.setBackground(d);
        confirmButton.setTextColor(ThemeColors.buttonTextColor);

        // Uses the same flag as openSignUpPage, so the title and the sign-up address always belong
        // to the same branch.
        if(initIHeartRadioOptions()){
            String title = (SkinStrings.getString(WAApplication.instance, 0, "napster_Napster_Login")).toUpperCase();
            titleView.setText(title);
        }else{
            titleView.setText("ALDI LIFE MUSIK LOGIN".toUpperCase());
        }
    }

    /**
     * Checks the fields in order and stops at the first empty one. With both empty, only the
     * username message is shown. A request is sent only when both fields have text.
     */
    private void doLogin() {
        username = usernameEdit.getText().toString();
        password = passwordEdit.getText().toString();

        if (username == null || username.length() == 0) {
            String title = SkinStrings.getString(WAApplication.instance, 0, "napster_Hint");
            String msg = SkinStrings.getString(WAApplication.instance, 0, "napster_The_username_can_t_be_empty");
            String btn_ok = SkinStrings.getString(WAApplication.instance, 0, "napster_Confirm");
            showHintDialog(title, msg, btn_ok);
            return;
        }
        if (password == null || password.length() == 0) {
            String title = SkinStrings.getString(WAApplication.instance, 0, "napster_Hint");
            String msg = SkinStrings.getString(WAApplication.instance, 0, "napster_The_password_can_t_be_empty");
            String btn_ok = SkinStrings.getString(WAApplication.instance, 0, "napster_Confirm");
            showHintDialog(title, msg, btn_ok);
            return;
        }
        // 加密密码
        String pwd_encode2 = TextEncoder.encode(password, '\u1e00');
        String title = SkinStrings.getString(WAApplication.instance, 0, "napster_Log_in____");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, title);
        // A fallback that closes the loading dialog after 20000 ms if no callback closes it. It is
        // never cancelled, so it also runs after a normal close.
        if (uiHandler != null) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                }
            }, 20000);
        }
        RhapsodyRequestAction.getInstance().login(deviceItem, openArtist(), username, pwd_encode2, "", loginCallback);
    }

    /**
     * An empty title or subtitle counts as a successful login: the credentials are saved, and the
     * loading dialog stays open until fetchUserInfo closes it. When both are present, the saved
     * credentials are cleared and the subtitle is shown as a toast.
     */
    RhapsodyRequestAction.RhapsodyLoginCallback loginCallback = new RhapsodyRequestAction.RhapsodyLoginCallback() {
        @Override
        public void onLoginSuccess(RhapsodyBaseItem item) {
            AppLogger.log("MUZO-UI", "RHAPSODY getUserLogin Success item: " + ((RhapsodyLoginItem) item).toString());
            if(StringUtils.isEmpty(item.title) || StringUtils.isEmpty(item.subtitle)) {
                saveUserInfo(username, password, openArtist());
                fetchUserInfo();
                return;
            }
            saveUserInfo("","",openArtist());
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            WAApplication.instance.showToastDuration(getActivity(), true, item.subtitle, Gravity.CENTER);
        }

        @Override
        public void onLoginFailed(Throwable error) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            String failed = SkinStrings.getString(WAApplication.instance, 0, "napster_Login_failed");
            WAApplication.instance.showToastDuration(getActivity(), true, failed, Gravity.CENTER);
        }
    };

    /**
     * 再次从登录的盒子上获取RHAPSODY用户信息
     */
    private void fetchUserInfo() {
        // Asks the device which user it now holds. The success result is posted through uiHandler
        // so the UI work runs there. If uiHandler is null, the result is dropped and only the
        // 20-second fallback closes the dialog.
        RhapsodyRequestAction.getInstance().getUserInfo(deviceItem, openArtist(), new RhapsodyRequestAction.RhapsodyUserInfoCallback() {
            @Override
            public void onUserInfoReceived(final RhapsodyGetUserInfoItem item) {
                if (uiHandler == null) return;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        // The dialog is closed before this check, so it goes away even when the
                        // fragment has already left its activity.
                        if (getActivity() == null) return;
                        // Only "Auto_Define" leads anywhere. It updates AccountManager, replaces
                        // this screen with RhapsodyMainFragment, then clears the host's fragment
                        // stack. "action timeout" and "not login" are only logged, and any other
                        // msg does nothing after the dialog closes.
                        if (item.msg.equals("Auto_Define")) {
                            AppLogger.log("MUZO-UI", "RHAPSODY 盒子已经有RHAPSODY用户登录！！！      msg: " + item.toString());
                            AccountManager.getInstance().updateUserInfo(item, deviceItem, openArtist());
                            RhapsodyMainFragment frag = new RhapsodyMainFragment();
                            FragmentUtils.replaceFragment(getActivity(), R.id.vfrag, frag, false);
                            // isAlarmMode decides which host activity type getActivity() is cast
                            // to, so it must match the activity that actually holds this fragment.
                            if (isAlarmMode) {
                                ((AlarmMusicSelectActivity) getActivity()).popAllFragments();
                            } else {
                                ((MusicContentPagersActivity) getActivity()).popAllFragments();
                            }
                        } else if (item.msg.equals("action timeout")) {
                            AppLogger.log("MUZO-UI", "RHAPSODY 用户登录超时！！！");
                        } else if (item.msg.equals("not login")) {
                            AppLogger.log("MUZO-UI", "RHAPSODY 盒子没有RHAPSODY用户登录！！！");
                        }
                    }
                });
            }

            @Override
            public void onUserInfoFailed(Throwable error) {
                // Unlike the success path, this handler does not go through uiHandler. It shows
                // the shared login-failed text, then closes the dialog.
                AppLogger.log("MUZO-UI", "RHAPSODY 从盒子获取用户信息失败！！！");
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "napster_Login_failed"));
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        });
    }

    /**
     * Stores the account under the key from openArtist(); loadUserInfo reads it back with the same
     * key. Passing empty strings is how the success path clears a stored login.
     */
    private void saveUserInfo(String username, String pwd, String from) {
        AccountManager.getInstance().saveAccount(username, pwd, from);
    }

    private RhapsodyGetUserInfoItem loadUserInfo(String from) {
        return AccountManager.getInstance().getAccount(from);
    }

    // 隐藏软键盘
    protected void updatePullMode() {
        // Both edit fields live in rootView and share one window, so either field's window token
        // is enough to hide the keyboard.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        if (imm != null & imm.isActive()) {
            View v = usernameEdit.isActivated() ? usernameEdit : passwordEdit;
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the footer that onActivityCreated showed.
        BottomPlayPagerFragment.setFooterVisible(false);
    }

    /*************************************************************
     * 自定义的取消,确定等按钮Listener *
     *************************************************************/
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the keyboard before going back, so it does not stay open over the previous
            // screen.
            if (v == backButton) {
                updatePullMode();
                goBack();
            } else if (v == confirmButton) {
                doLogin();
            }
        }
    };
}
