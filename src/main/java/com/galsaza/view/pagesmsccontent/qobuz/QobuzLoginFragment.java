/*
 * Signs a user in to Qobuz for the selected device. It prefills the username and password saved
 * for that device and checks that neither field is empty. It then calls QobuzAccountAction.login
 * with the encoded password while a loading dialog is shown. On success, the returned user info is
 * stamped with the device UUID and the plain text the user typed, saved through QobuzPrefs, and
 * the page is replaced by QobuzHomeFragment through a Handler post. On failure, a centered toast
 * is shown. One shared click listener handles all the buttons by comparing the clicked view
 * against each one.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.galsaza.action.qobuz.QobuzAccountAction;
import com.galsaza.action.qobuz.QobuzPrefs;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringEncoder;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.dlg.MessageDialogManager;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class QobuzLoginFragment extends BaseMusicFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the bottom playback footer visible while the login page is open.
        BottomPlayPagerFragment.setFooterVisible(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only inflation is cached. Views, listeners and theme are set up again on every call, and
        // initViews reloads the saved credentials each time, which overwrites anything typed
        // before.
        if(rootView==null){
            rootView=inflater.inflate(R.layout.frag_qobuz_login, null);
        }
        initViews();
        initListeners();
        applyTheme();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    private TextView titleView = null;
    private Button confirmButton = null,backButton = null, moreButton = null;
    /**
     * The Handler binds to the looper of the thread that constructs the fragment. The login
     * success callback posts its navigation through it.
     */
    private Handler handler = new Handler();
    private EditText emailInput = null, passwordInput = null;
    @Override
    public void initViews()
    {
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        emailInput = (EditText) rootView.findViewById(R.id.veditname);
        passwordInput = (EditText) rootView.findViewById(R.id.veditpwd);
        confirmButton = (Button) rootView.findViewById(R.id.vconfirm);
        confirmButton.setText(SkinStrings.getString("qobuz_Login"));

        titleView.setText(SkinStrings.getString("qobuz_Qobuz").toUpperCase());

        initPageView(rootView);

        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setBackgroundResource(R.drawable.selector_icon_qobuz_more);

        emailInput.setHint(SkinStrings.getString("qobuz_Email_Username"));
        passwordInput.setHint(SkinStrings.getString("qobuz_Password"));

        // This returns null when nothing is saved for the device. In that case the fields stay
        // empty and show their hints.
        userInfo = QobuzPrefs.getInstance().loadLoginInfoForDevice();
        if(userInfo != null){
            emailInput.setText(userInfo.username);
            passwordInput.setText(userInfo.password);
        }
    }
    private QobuzGetUserInfoItem userInfo=null;
    @Override
    public void initListeners(){
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        // Touching the background clears focus and hides the keyboard for both inputs. It returns
        // false so the touch still reaches other handlers.
        rootView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent ev)
            {
                if (rootView.hasFocus())
                {
                    rootView.clearFocus();
                    hideKeyboard(emailInput);
                    hideKeyboard(passwordInput);
                }
                return false;
            }
        });
    }
    @Override
    public void applyTheme() {
        // The drawable is wrapped so it can be tinted. The tint switches between the normal and
        // pressed button colors through a color state list.
        Drawable bg = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        bg = SkinStrings.wrapDrawable(bg);

        Drawable bg1 = SkinStrings.tintDrawable(bg, SkinStrings.createColorStateList(ThemeColors.buttonColorNormal, ThemeColors.buttonColorPressed));
        confirmButton.setBackground(bg1);
        confirmButton.setTextColor(ThemeColors.buttonTextColor);
    }

    /**
     * A single listener serves all three buttons and dispatches on which view was clicked.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Before leaving the page, focus is cleared and the keyboard is hidden so it does not
            // stay open over the next page.
            if(backButton == v){
                rootView.clearFocus();
                hideKeyboard(emailInput);
                hideKeyboard(passwordInput);
                goBack();
            }else if(moreButton == v){
            }else if(confirmButton == v){
                final String username = emailInput.getText().toString();
                final String password = passwordInput.getText().toString();
                // The username is checked before the password, so at most one dialog appears. Each
                // failed check returns before login is attempted.
                if(StringUtils2.isEmpty(username)){
                    MessageDlgItem dlg = new MessageDlgItem();
                    dlg.activity = getActivity();
                    dlg.title = SkinStrings.getString("qobuz_Hint");
                    dlg.message = SkinStrings.getString("qobuz_The_username_can_t_be_empty");
                    dlg.btnConfimText = SkinStrings.getString("qobuz_Confirm");
                    dlg.btnConfimColor = ThemeColors.dialogConfirmColor;
                    MessageDialogManager.showMessageDialog(dlg, new View.OnClickListener(){
                        @Override
                        public void onClick(View v)
                        {
                            MessageDialogManager.dismissMessageDialog();
                        }
                    });
                    return;
                }
                if(StringUtils2.isEmpty(password)){
                    MessageDlgItem dlg = new MessageDlgItem();
                    dlg.activity = getActivity();
                    dlg.title = SkinStrings.getString("qobuz_Hint");
                    dlg.message = SkinStrings.getString("qobuz_The_password_can_t_be_empty");
                    dlg.btnConfimText = SkinStrings.getString("qobuz_Confirm");
                    dlg.btnConfimColor = ThemeColors.dialogConfirmColor;
                    MessageDialogManager.showMessageDialog(dlg, new View.OnClickListener(){
                        @Override
                        public void onClick(View v)
                        {
                            MessageDialogManager.dismissMessageDialog();
                        }
                    });
                    return;
                }
                // The loading dialog opens before the asynchronous login starts and is closed in
                // both callbacks.
                String text = SkinStrings.getString("qobuz_Loading____");
                WAApplication.instance.toggleLoadingDialog(getActivity(), true, text);
                // Only the password sent to login is passed through StringEncoder. The saved item
                // keeps the raw text the user entered.
                QobuzAccountAction.login("Qobuz", username, StringEncoder.encode(password, '\u1e00'), "", new QobuzAccountAction.LoginCallback() {

                    @Override
                    public void onSuccess(QobuzGetUserInfoItem item)
                    {
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

                        // This reads WAApplication's selectedDevice without a null check, so a
                        // device must already be selected when login succeeds.
                        item.guid = WAApplication.instance.selectedDevice.devInfoExt.getDeviceUUID();
                        item.password = password;
                        item.username = username;

                        // Two records are saved. The login info is the one initViews reads back to
                        // prefill the fields next time.
                        QobuzPrefs.getInstance().saveUserInfoForDevice(item);

                        QobuzPrefs.getInstance().saveLoginInfoForDevice(item);

                        // Posting through the handler runs the fragment replacement on the
                        // handler's thread, whatever thread the callback arrived on.
                        handler.post(new Runnable(){
                            @Override
                            public void run()
                            {
                                QobuzHomeFragment qob = new QobuzHomeFragment();
                                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, qob, false);
                                // The fragment passes itself to
                                // FragmentNavigator.placeholderAttach right after
                                // QobuzHomeFragment has replaced it in R.id.vfrag.
                                FragmentNavigator.placeholderAttach(getActivity(), QobuzLoginFragment.this);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable t)
                    {
                        // Both fields keep their contents, so the user can correct them and try
                        // again.
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

                        String text = SkinStrings.getString("qobuz_Login_failed");
                        WAApplication.instance.showToastDuration(getActivity(), true, text, Gravity.CENTER);
                    }
                });
            }
        }
    };


    /**
     * Clears the view's focus, then hides the soft keyboard for the view's window. It does nothing
     * more when the input method service is missing or not active.
     */
    private void hideKeyboard(View view) {
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
