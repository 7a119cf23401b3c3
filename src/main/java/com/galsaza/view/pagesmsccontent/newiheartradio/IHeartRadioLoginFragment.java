/*
 * Shows a login form for a radio account on a speaker device, checks the email and password
 * locally, asks the account manager to log in on the device, and on a usable token asks it for the
 * user info. The click listener, loginCallback and userInfoCallback form a chain, and each step
 * posts its UI work through the inherited handler. The loading dialog is hidden either by a
 * callback or by a 20-second delayed runnable. The request goes to lastDevice in alarm mode and to
 * selectedDevice otherwise, while saved credentials are always keyed by the selected device's
 * UUID. A text watcher keeps the login button enabled only while both fields hold non-blank text.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.iheart.IHeartRadioAccountManager;
import com.galsaza.action.iheart.IHeartRadioManager;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.ClientItem;
import com.galsaza.model.newiheartradio.IHRExtraItem;
import com.galsaza.model.newiheartradio.IHeartRadioLoginItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.pagesdevconfig.alexa_alarm.fragment.IHeartMainFragment;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.newiheartradio.fragments.IHeartRadioBaseFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.DialogHelper;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.TextEncoder;

import java.util.Observable;

/**
 * Relies on handler, itemInfo, rootView, resources, deviceUuid and isAlarmMode from the base
 * fragment, since none of them is declared here.
 */
public class IHeartRadioLoginFragment extends IHeartRadioBaseFragment
{
    private Activity activity;
    private Context appContext2;
    private EditText emailEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView titleView;
    private Button backButton;
    
    /**
     * Login item looked up in getListView by the selected device's UUID; it stays null when there
     * is no device info or nothing is stored.
     */
    private IHRExtraItem savedLoginItem = null;

    /**
     * Shared positive-button action for every validation and authentication dialog; it only closes
     * the dialog and leaves both fields as typed.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            DialogHelper.dismissDialog();
        }
    };

    View.OnClickListener loginClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            hideKeyboard(emailEdit);
            hideKeyboard(passwordEdit);

            // Keyboards are hidden for any clicked view, but only the login button sends a
            // request.
            if (loginButton == v)
            {
                // The email is trimmed, but the password is kept as typed; only the length check
                // below uses its trimmed form.
                String email = emailEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();

                // The pattern must match the whole string: at least one character, an '@', then at
                // least one more, so "a@b" passes while "@b" and "a@" get the invalid-email
                // dialog.
                if (!email.matches(".+[@].+"))
                {
                    showLoginDialog(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Invalid_Email_Address"), SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Please_enter_a_valid_address"), SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Retry"), dismissListener);
                    return;
                }

                // The bounds apply to the trimmed length: "  abc " trims to 3 and is rejected, 33
                // characters are rejected, and 4 to 32 pass.
                if (StringUtils2.isEmpty(password) || password.trim().length() < 4 || password.trim().length() > 32)
                {
                    showLoginDialog(SkinStrings.formatText(SkinStrings.getSkinString("iheartradio_Invalid_Password")), SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Password_must_be_4_32_characters_long__consisting_of_letters_or_numbers__with_no_spaces_"), SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Retry"), dismissListener);
                    return;
                }

                WAApplication.instance.toggleLoadingDialog(activity, true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Loading____"));

                // Without a handler no timeout can be scheduled and no callback could post its UI
                // work, so no request is sent.
                if ( handler == null )
                {
                    return;
                }

                // The password is passed through TextEncoder with a fixed char argument before it
                // leaves the page; the field still holds the typed text.
                password = TextEncoder.encode(password, (char)7680);
                String loadingText = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Loading____");
                WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), true, loadingText);
                if ( handler != null )
                {
                    // Fallback that hides the loading dialog after 20000 ms if no callback has
                    // done so; it is never cancelled, so it may also run after the dialog is
                    // already gone.
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
                        }
                    }, 20000L);
                }

                DeviceItem item;
                
                // Alarm mode logs in on lastDevice, even though getCurrentDeviceInfo, used to save
                // credentials, always reads selectedDevice.
                if (isAlarmMode) {
                	item = WAApplication.instance.lastDevice;
                } else {
					item = WAApplication.instance.selectedDevice;
                }
                
                // Passes the service name, the email, the encoded password, an empty string and
                // loginCallback; the outcome arrives only through loginCallback.
                IHeartRadioAccountManager.getInstance().login(item, "iHeartRadio", email, password, "", loginCallback);
            }
        }
    };

    private IHeartRadioAccountManager.LoginCallback loginCallback = new IHeartRadioAccountManager.LoginCallback()
    {
        @Override
        public void onLoginSuccess(IHRExtraItem item)
        {
            // The cast assumes the manager hands back an IHeartRadioLoginItem on success; any
            // other IHRExtraItem would throw ClassCastException here.
            IHeartRadioLoginItem data = (IHeartRadioLoginItem) item;
            // A missing token, an empty one or the literal text "null" all count as an
            // authentication failure.
            if (data.token == null || data.token.length() == 0 || data.token.equals("null"))
            {
            	handler.post(new Runnable() {
					@Override
					public void run() {
						showLoginDialog(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Authentication_Failed"),
	                            SkinStrings.getString(WAApplication.instance, 0, "iheartradio_The_email_password_does_not_match_our_records__Please_try_again_"),
	                            SkinStrings.getString(WAApplication.instance, 0, "iheartradio_OK"),
	                            dismissListener);
					}
            	});
                
                // Replaces the manager's login item with an empty one, so a rejected login leaves
                // no usable token behind.
                IHeartRadioManager.getInstance().setLoginItem(new IHeartRadioLoginItem());
                WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
            }
            else
            {
                // The account and password stored are the raw field texts, not the encoded
                // password sent to the device; getListView reads these values back.
                String uid = emailEdit.getText().toString();
                String pass = passwordEdit.getText().toString();
                data.account = uid;
                data.password = pass;
                DeviceInfoExt info = getCurrentDeviceInfo();

                // Saving needs devInfoExt on the selected device for its UUID; without it the
                // login still goes on to the user-info step, but nothing is stored.
                if (info != null)
                {
                    IHeartRadioManager.getInstance().saveLoginItem(item, info.getDeviceUUID());
                }

                if ( handler == null )
                {
                    return;
                }
                AppLogger.log("PLAYER-UI", "从盒子登录成功！！！");
                // The second stage of the chain: user info is fetched only after a usable token.
                requestUserInfo();
            }
        }

        @Override
        public void onLoginFailure(Throwable error)
        {
            AppLogger.log("PLAYER-UI", "从盒子登录失败！！！" + error.getLocalizedMessage());
            // Shows the error's localized message as a toast and closes the loading dialog; no
            // retry is made.
            WAApplication.instance.showToast(itemInfo.getFragmentActivity(), true, error.getLocalizedMessage());
            WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
        }
    };
    
    private IHeartRadioAccountManager.IHeartRadioCallback userInfoCallback = new IHeartRadioAccountManager.IHeartRadioCallback()
    {

        @Override
        public void onSuccess(NIHeartRadioGetUserInfoItem item)
        {
        	AppLogger.log("PLAYER-UI", "从盒子获取用户信息成功！！！");
            WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
            // The loading dialog is already hidden above, so a missing handler only skips handling
            // the returned info.
            if ( handler == null )
            {
                return;
            }
            final NIHeartRadioGetUserInfoItem userInfo = item;

            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The msg text selects the outcome: "Auto_Define" saves the info and leaves
                    // this page, "not login" and "action timeout" only hide the loading dialog,
                    // and any other value does nothing.
                    if (userInfo.msg.equals("Auto_Define"))
                    {
                        AppLogger.log("PLAYER-UI", "盒子已经有iHeartRadio用户登录！！！      msg: " + userInfo.msg + ", name: " + userInfo.name + ", profileId: " + userInfo.profileId);
                        
                        // The user info is stored under the inherited deviceUuid, not under the
                        // UUID used when the login item was saved.
                        IHeartRadioManager.getInstance().saveUserInfo(userInfo, deviceUuid);
                        
                        // opened from the alarm sound settings
                        if (itemInfo.getWhere() == 1) {
                			// A where value of 1 opens IHeartMainFragment; any other value opens
                			// IHeartRadioFragment2 with the same itemInfo.
                			IHeartMainFragment fragment = new IHeartMainFragment();
                			fragment.setVisible(true);
                			FragmentNavigator.replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), fragment, false);
                		} else {
                			IHeartRadioFragment2 fragment = new IHeartRadioFragment2();
                			// If the fragment's activity is already gone, navigation is skipped
                			// and this page stays in place.
                			if (itemInfo.getFragmentActivity() == null) return;

                			fragment.setItemInfo(itemInfo);

                			FragmentNavigator.replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), fragment, false);
                		}
                    }
                    else if (userInfo.msg.equals("not login"))
                    {
                        AppLogger.log("PLAYER-UI", "盒子没有iHeartRadio用户登录！！！");

                        if ( handler == null )
                        {
                            return;
                        }
                        
                        // Posted again through the handler, so the loading dialog is hidden in a
                        // later message after this one returns.
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
                            }
                        });
                    }
                    else if (userInfo.msg.equals("action timeout"))
                    {
                        AppLogger.log("PLAYER-UI", "用户登录超时！！！");
                        
                        if ( handler == null )
                        {
                            return;
                        }

                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onFailure(Throwable error)
        {
        	AppLogger.log("PLAYER-UI", "从盒子获取用户信息失败！！！");
            // On failure only the loading dialog is closed; no message is shown and the fields
            // keep their text.
            WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
        }
    };
    
    private TextWatcher loginTextWatcher = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable edit)
        {}

        @Override
        public void beforeTextChanged(CharSequence click, int left, int right, int position)
        {}

        @Override
        public void onTextChanged(CharSequence value, int left, int right, int position)
        {
            // Every edit to either field re-evaluates the button, since both fields share this
            // watcher.
            updateLoginButtonState();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The application context outlives the activity and is used for the preferences in
        // setPullModes and for the input service in hideKeyboard.
        appContext2 = getActivity().getApplicationContext();
        // Runs before any view exists, because it only touches preferences and the client
        // registration.
        setPullModes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root view is kept across view re-creation, so inflating, view lookup and listener
        // wiring happen once and the fields keep their content.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_niheartradio_login_request_page, null);
            // Must run first: getGridView and refreshTheme use the buttons and fields that
            // getListView looks up.
            getListView();
            getGridView();
            refreshTheme();
            initPageView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Sets the button's first state, because the text watcher reacts only to later changes.
        updateLoginButtonState();
        BottomPlayPagerFragment.setFooterVisible(true);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected boolean openArtist()
    {
        return false;
    }

    // registers the radio client once, on the first launch of this page
    private void setPullModes()
    {
        // The counter is stored under the key "index" in a private preferences file of the same
        // name; 0 means registration has not yet been attempted.
        SharedPreferences iHeartModesPreferences = appContext2.getSharedPreferences("index", Context.MODE_PRIVATE);
        int count = iHeartModesPreferences.getInt("index", 0);
        if (count == 0)
        {
            SharedPreferences.Editor editor = iHeartModesPreferences.edit();
            count++;
            // The counter is raised to 1 before the request is sent and both callbacks ignore the
            // result, so registration is attempted at most once even if it fails.
            editor.putInt("index", count);
            // commit writes synchronously, so the counter is on disk before registration starts.
            editor.commit();

            IHeartRadioApi.registerRadioClient(new IHeartRadioApi.RegisterCallback()
            {
                @Override
                public void onRegistered(ClientItem item)
                {
                }

                @Override
                public void onRegisterError(Throwable error)
                {
                }
            });
        }
    }

    /**
     * Looks up the page views, sets their skinned texts, and loads the credentials saved for the
     * selected device's UUID; TargetApi is needed because View.setBackground exists only from API
     * 16.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void getListView()
    {
        View header_view = rootView.findViewById(R.id.vheader);
        header_view.setBackground(null);

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Log_In"));

        emailEdit = (EditText) rootView.findViewById(R.id.iheart_accont_edit);
        passwordEdit = (EditText) rootView.findViewById(R.id.iheart_password_edit);
        loginButton = (Button) rootView.findViewById(R.id.btn_iheart_login);

        emailEdit.setHint(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Email_Address"));
        passwordEdit.setHint(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Password"));
        loginButton.setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Log_In"));

        DeviceInfoExt deviceInfo = getCurrentDeviceInfo();

        // With no device info there is no UUID to look up, so both fields start blank.
        if (deviceInfo == null)
        {
            emailEdit.setText("");
            passwordEdit.setText("");
            return;
        }
        else
        {
            String uuid = deviceInfo.getDeviceUUID();
            savedLoginItem = IHeartRadioManager.getInstance().getLoginItem(uuid);
            // The instanceof test also rejects null, so only a stored IHeartRadioLoginItem
            // supplies the account and password.
            if (savedLoginItem != null && savedLoginItem instanceof IHeartRadioLoginItem )
            {
                String username = ((IHeartRadioLoginItem) savedLoginItem).account;
                String password = ((IHeartRadioLoginItem) savedLoginItem).password;
                emailEdit.setText(username);
                passwordEdit.setText(password);
            }
            else
            {
                emailEdit.setText("");
                passwordEdit.setText("");
            }
        }
        
        emailEdit.setText("");
        passwordEdit.setText("");
    }

    /**
     * Unlike hideKeyboard, this also clears focus, uses the view's own context and hides with flag
     * 0.
     */
    private void clearFocusAndHideKeyboard(View view)
    {
        view.clearFocus();
        InputMethodManager inputManger = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManger != null && inputManger.isActive())
        {
            inputManger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void getGridView()
    {
        loginButton.setOnClickListener(loginClickListener);
        // Back replaces this page with a new IHeartRadioIndexFragment instead of popping the back
        // stack, clearing focus from both fields first.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFocusAndHideKeyboard(emailEdit);
                clearFocusAndHideKeyboard(passwordEdit);
                
                IHeartRadioIndexFragment frag = new IHeartRadioIndexFragment();
                if (itemInfo.getFragmentActivity() == null) return;

                frag.setItemInfo(itemInfo);

                FragmentNavigator.replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), frag, false);
            }
        });

        emailEdit.addTextChangedListener(loginTextWatcher);
        passwordEdit.addTextChangedListener(loginTextWatcher);

        // A touch on the background while focus is inside the page clears focus and hides the
        // keyboard; returning false lets the touch continue to other handlers.
        rootView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1)
            {
                if (rootView.hasFocus())
                {
                    rootView.clearFocus();
                    clearFocusAndHideKeyboard(emailEdit);
                    clearFocusAndHideKeyboard(passwordEdit);
                }
                return false;
            }
        });
    }

    /**
     * Always reads selectedDevice, whatever the alarm mode; the result is null when no device is
     * selected or the device has no devInfoExt.
     */
    private DeviceInfoExt getCurrentDeviceInfo()
    {
        DeviceInfoExt info = null;
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null)
        {
            info = deviceItem.devInfoExt;
        }

        return info;
    }

    /**
     * Every dialog here is attached to itemInfo's activity and has just one positive button.
     */
    private void showLoginDialog(String aTitle, String aMsg, String aPosBtnTitle, View.OnClickListener aPosListener)
    {
        DialogHelper.showDialog(itemInfo.getFragmentActivity(), aTitle,
                aMsg, aPosBtnTitle, aPosListener);
    }

    /**
     * Left empty, so this page applies no background of its own.
     */
    @Override
    protected void updateBackground()
    {
    }

    @Override
    public void refreshTheme()
    {
        super.refreshTheme();

        // Starts with the enabled look; onActivityCreated then sets the state that matches the
        // fields.
        loginButton.setBackgroundResource(R.drawable.iheart_button_4_select);
        
        // The back icon is wrapped and tinted with a state list, white by default and gray for
        // other states, using the inherited resources.
        Drawable drawable = resources.getDrawable(R.drawable.select_icon_menu_back);
        drawable = SkinStrings.wrapDrawable(drawable);
        drawable = SkinStrings.tintDrawable(drawable, SkinStrings.createColorStateList(resources.getColor(R.color.white), resources.getColor(R.color.gray)));
        if (backButton != null && drawable != null) {
			backButton.setBackground(drawable);
		}
    }

    /**
     * The user-info step schedules its own 20-second fallback to hide the loading dialog, separate
     * from the one set at login.
     */
    private void requestUserInfo()
    {
        if ( handler == null )
        {
            return;
        }

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
            }
        }, 20000L);

        DeviceItem item;
        if (isAlarmMode) {
        	item = WAApplication.instance.lastDevice;
        } else {
        	item = WAApplication.instance.selectedDevice;
        }
        // The device is chosen the same way as for login, so both steps go to the same device.
        IHeartRadioAccountManager.getInstance().getUserInfo(item, "iHeartRadio", userInfoCallback);
    }

    /**
     * Defers to the base class; a TYPE_IHEARTRDIO_CHANGED message needs no extra work on this
     * page.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        if (data instanceof MessageMenuObject)
        {
            MessageMenuObject info = (MessageMenuObject) data;
            MessageMenuType type = info.getType();
            if (type == MessageMenuType.TYPE_IHEARTRDIO_CHANGED)
            {
                // nothing to refresh on this page
            }
        }
    }

    /**
     * Hides with flag 2, InputMethodManager.HIDE_NOT_ALWAYS, through the application context's
     * input service.
     */
    protected void hideKeyboard(EditText e)
    {
        InputMethodManager localInputMethodManager = (InputMethodManager) appContext2.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (localInputMethodManager != null & localInputMethodManager.isActive())
        {
            localInputMethodManager.hideSoftInputFromWindow(e.getWindowToken(), 2);
        }
    }

    private void updateLoginButtonState()
    {
        String email = emailEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();

        // Text that is only whitespace counts as empty, so "  " in either field keeps the button
        // disabled.
        if (email.equals("") || password.equals(""))
        {
            setLoginEnabled(false);
        }
        else
        {
            setLoginEnabled(true);
        }
    }

    /**
     * The enabled and disabled states also swap the button's drawable: iheart_button_4_select when
     * enabled, iheart_button_3_default when disabled.
     */
    private void setLoginEnabled(boolean b)
    {
        if (b == true)
        {
            loginButton.setEnabled(true);
            loginButton.setBackgroundResource(R.drawable.iheart_button_4_select);
        }
        else
        {
            loginButton.setEnabled(false);
            loginButton.setBackgroundResource(R.drawable.iheart_button_3_default);
        }
    }

}
