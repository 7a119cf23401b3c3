/*
 * Shows the Tidal login form, checks that both fields are filled, encodes the password and sends a
 * login through TidalAction. A successful login saves the login item, including the typed username
 * and password, under the device id. It then requests the user info, and a user-info reply whose
 * msg is "Auto_Define" saves it and replaces this page with TidalHomeFragment. All UI updates from
 * callbacks go through a Handler, and each long-running call has a 20-second loading-dialog
 * fallback. Reopening the page pre-fills the fields from the saved login item for this device.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.tidal.TidalAction;
import com.galsaza.action.tidal.TidalDataManager;
import com.galsaza.action.skin.SkinInstaller.SkinChangeEvent;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalLoginItem;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.MessageDialogManager;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import config.ThemeColors;

import java.util.Observable;

/**
 * Login form page that hands over to TidalHomeFragment after login and user info both succeed.
 */
public class TidalLoginFragment extends TidalSongOptionsFragment
{
    ImageView tidalIcon;
    private Button backButton=null;
    private Button moreButton=null;
    private TextView titleView=null;
    private Button confirmButton;
    private EditText usernameField=null;
    private EditText passwordField=null;
    /**
     * The item saved for this device by an earlier successful login; it is used only to pre-fill
     * the fields.
     */
    TiDalLoginBaseItem loginItem=null;
    private Resources resources=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window so the focused input stays visible above the soft keyboard,
        // instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // The view is reused across recreations and detached from any previous parent before being
        // returned again.
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_tidal_login, null);
        }
        else 
        {
            if (rootView.getParent() != null) 
            {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // getListView finds the buttons and fields that getGridView and refreshTheme then use, so
        // this order is required.
        getListView();
        getGridView();
        refreshTheme();
        return rootView;
    }

    /**
     * Created with the fragment, so it runs posted work on the looper of the constructing thread;
     * the callbacks use it to return to that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The footer is shown while this page lives and hidden again when it is destroyed.
        BottomPlayPagerFragment.setFooterVisible(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
        BottomPlayPagerFragment.setFooterVisible(true);
    }


    @Override
    public void getListView() 
    {
        resources = WAApplication.instance.getResources();
        backButton=(Button)rootView.findViewById(R.id.vback);
        titleView=(TextView)rootView.findViewById(R.id.vtitle);
        moreButton=(Button)rootView.findViewById(R.id.vmore);
        // The more button is hidden, and its click branch below does nothing.
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(rootView);
        usernameField=(EditText)rootView.findViewById(R.id.veditname);
        passwordField=(EditText)rootView.findViewById(R.id.veditpwd);
        confirmButton=(Button)rootView.findViewById(R.id.vconfirm);
        tidalIcon=(ImageView)rootView.findViewById(R.id.iv_tidal_icon);
        titleView.setText(SkinStrings.getString("tidal_Please_login_tidal_").toUpperCase());
        if(usernameField!=null) usernameField.setHint(SkinStrings.getString("tidal_Email_Username"));
        if(passwordField!=null) passwordField.setHint(SkinStrings.getString("tidal_Password"));
        if(confirmButton!=null) confirmButton.setText(SkinStrings.getString("tidal_Login"));
        setEmptyText(rootView,SkinStrings.getString("tidal_NO_Result"));
        setEmptyVisible(false);

        //set tidal user info
        loginItem = TidalDataManager.getInstance().getLoginItem(deviceUuid);
        // Only a TiDalLoginItem carries the saved username and password; any other or missing item
        // clears both fields.
        if(loginItem!=null && loginItem instanceof TiDalLoginItem)
        {
            usernameField.setText(((TiDalLoginItem)loginItem).userName);
            passwordField.setText(((TiDalLoginItem)loginItem).userpwd);
        }
        else
        {
            usernameField.setText("");
            passwordField.setText("");
        }
    }

    @Override
    public void getGridView() 
    {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        // A touch on the background while it holds focus clears focus and hides the keyboard.
        // Returning false lets the touch continue to normal handling.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(rootView.hasFocus())
                {
                    rootView.clearFocus();
                    hideKeyboard(usernameField);
                    hideKeyboard(passwordField);
                }
                return false;
            }
        });
    }

    View.OnClickListener clickListener=new View.OnClickListener()
    {
        public void onClick(View v) 
        {
            // Focus and the keyboard are cleared before leaving, so the keyboard does not stay
            // open over the previous page.
            if(v==backButton)
            {
                rootView.clearFocus();
                hideKeyboard(usernameField);
                hideKeyboard(passwordField);
                goBack();
            }
            else if(v==moreButton)
            {
            }
            else if(v==confirmButton)
            {
                // Both values are checked with StringUtils2.isEmpty. Each failing check shows a
                // one-button hint dialog and returns before any network call.
                final String username=usernameField.getText().toString();
                final String password=passwordField.getText().toString();
                if(StringUtils2.isEmpty(username))
                {
                    MessageDlgItem msg = new MessageDlgItem();
                    msg.activity=getActivity();
                    msg.title = SkinStrings.getString("tidal_Hint");
                    msg.message = SkinStrings.getString("tidal_The_username_can_t_be_empty");
                    msg.btnConfimText = SkinStrings.getString("tidal_Confirm");
                    msg.btnConfimColor = ThemeColors.dialogConfirmColor;
                    MessageDialogManager.showMessageDialog(msg, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            MessageDialogManager.dismissMessageDialog();
                        }
                    });
                    return;
                }

                if(StringUtils2.isEmpty(password))
                {
                    MessageDlgItem msg = new MessageDlgItem();
                    msg.activity=getActivity();
                    msg.title = SkinStrings.getString("tidal_Hint");
                    msg.message = SkinStrings.getString("tidal_The_password_can_t_be_empty");
                    msg.btnConfimText = SkinStrings.getString("tidal_Confirm");
                    msg.btnConfimColor = ThemeColors.dialogConfirmColor;

                    MessageDialogManager.showMessageDialog(msg, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            MessageDialogManager.dismissMessageDialog();
                        }
                    });
                    return;
                }
                // Only the encoded password is sent; the username goes as typed.
                String p = encodeCredentials(password, '\u1e00');
                login(username, p);
            }
        }
    };

    /**
     * Clears focus and asks the input method manager to hide the keyboard for the view's window,
     * but only when the input method is active.
     */
    private void hideKeyboard(View v) 
    {
        v.clearFocus();
        InputMethodManager immHide = (InputMethodManager)
                v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (immHide == null)
            return;

        // check state
        boolean isActive = immHide.isActive();
        if (isActive) {
            immHide.hideSoftInputFromWindow(v.
                            getWindowToken(),
                    0);

        }
    }

    /**
     * Encodes text in two stages. First, each character is XORed with the high byte of a running
     * 16-bit key, and the key is then advanced from that encoded character. Second, each encoded
     * character becomes two characters, value/26 + 65 and value%26 + 65. For example, 100 becomes
     * 'D' (68) and 'W' (87), so the output is twice as long as the input.
     */
    private String encodeCredentials (String credentials, char seed) {

        char [] string;
        char [] result = new char[3];
        string = new char[0];
        // Null or empty input leaves the array empty, so the result is an empty string.
        if((credentials != null) && (credentials.length() > 0))
        {
            char challenge = seed;
            string = credentials.toCharArray();
            for(int i = 0; i < credentials.length(); i++)
            {
                // challenge >> 8 takes the key's upper byte, so only the low 8 bits of each
                // character can change.
                string[i] = (char)((char)credentials.charAt(i) ^ (char)(challenge >> 8));
                // The next key is (encoded char + key) * 52845 + 22719. The char casts wrap it to
                // 16 bits, so each output depends on all earlier ones.
                challenge = (char)((char)(( (char) ((char)string[i] + challenge) * 52845))+22719);
            }
        }
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.reverse();

        for(int i = 0; i < string.length; i++)
        {
            char sixIndex = string[i];
            // The float is truncated by the char cast, so this is integer division. result[2] is
            // never appended, because only the first two slots are copied.
            float f = (float) sixIndex /26 + (float)65;
            float r = (float) sixIndex%26 + (float)65;
            result[0] = (char)f;
            result[1] = (char)r;
            result[2] = 0x00;
            stringbuffer.append(result, 0, 2);
        }
        return stringbuffer.toString();
    }

    /**
     * Handles the login reply. On an accepted login it records the typed credentials on the item,
     * saves it for this device and then fetches user info.
     */
    TidalAction.TidalLoginCallback loginCallback=new TidalAction.TidalLoginCallback()
    {
        @Override
        public void onSuccess(TiDalLoginBaseItem item) {
            AppLogger.log("ACME-UI", "tidal: login onSuccess");
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            TiDalLoginItem tidalLoginItem= (TiDalLoginItem)item;
            // A subStatus of "3001" or "1002" shows the server's userMessage and stops, so nothing
            // is saved and no user info is requested.
            if (tidalLoginItem.subStatus.equals("3001") || tidalLoginItem.subStatus.equals("1002"))
            {
                WAApplication.instance.showToast(getActivity(), true, tidalLoginItem.userMessage);
                return;
            }

            // The typed field values, not the encoded password, are stored so getListView can
            // pre-fill them later.
            tidalLoginItem.userName = usernameField.getText().toString();
            tidalLoginItem.userpwd = passwordField.getText().toString();

            TidalDataManager.getInstance().saveLoginItem(deviceUuid, item);
            if ( handler == null ) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AppLogger.log("ACME-UI", "tidal: clickTidal");
                    initDeezerOptions();
                }
            });

        }
            @Override
            public void onFailure(Throwable error) {
                AppLogger.log("ACME-UI", "tidal: login onFailure");
                if ( handler == null ) {
                    return;
                }
                // Failure shows a toast and closes the loading dialog on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("tidal_Login_failed"));
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

                    }
                });


                }
            };

    /**
     * Shows the loading dialog with a 20-second fallback dismissal, then starts the login. The
     * dialog is normally closed by loginCallback.
     */
    private void login(final String name, String password)
    {
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("tidal_Log_in____"));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, 20*1000);
        setEmptyVisible(false);
        // A new TidalAction is created for the login, while the user-info call below uses the
        // shared getInstance.
        TidalAction deezerAction = new TidalAction();
        deezerAction.login(deviceUuid, "Tidal", name, password, "", loginCallback);
    }

    /**
     * Requests user info after a login succeeds. Only a msg of "Auto_Define" saves the info and
     * opens the home page; "not login", "action timeout" and call failures change nothing on
     * screen.
     */
    private void initDeezerOptions()
    {
        TidalAction.getInstance().getUserInfo(deviceUuid, "Tidal", new TidalAction.TidalUserInfoCallback() {
            @Override
            public void onSuccess(final TiDalGetUserInfoItem userInfo) {
                if ( handler == null ) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // userInfo.msg is read before the null checks, so a null userInfo or msg
                        // would throw here.
                        if (userInfo.msg.equals("Auto_Define")) {
                            TidalDataManager.getInstance().saveUserInfo(deviceUuid, userInfo);
                            if ( userInfo == null ) return;
                            if ( getActivity() == null ) return;
                            TidalHomeFragment frag = new TidalHomeFragment();
                            // The home page needs the user info before its view is built, because
                            // its account row is filled in getListView.
                            frag.setUserInfo(userInfo);
                            FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, false);
                            // Replaces this page without back stack, then clears the host
                            // activity's fragment stack; the cast depends on isAlarmMode.
                            if (isAlarmMode)
                                ((AlarmMusicSelectActivity) getActivity()).popAllFragments();
                            else
                                ((MusicContentPagersActivity) getActivity()).popAllFragments();
                            FragmentNavigator.placeholderAttach(getActivity(), TidalLoginFragment.this);
                        } else if (userInfo.msg.equals("not login")) {

                        } else if (userInfo.msg.equals("action timeout")) {

                        }

                    }
                });

            }
            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    @Override
    public void refreshTheme() {
        // Applies theme colors to the confirm button and both input fields.
        openArtist();
    }

    private void openArtist() {
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable drawableTemp = SkinStrings.wrapDrawable(drawable);
        // The wrapped button background is tinted with a color list built from the normal and
        // pressed colors.
        drawable = SkinStrings.tintWithColorList( drawableTemp, SkinStrings.createColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
        confirmButton.setBackground(drawable);
        confirmButton.setTextColor(ThemeColors.buttonTextColor);

        Drawable drawableUser = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_003);
        // Each field icon is replaced only when tinting returns a drawable; otherwise the layout's
        // original icon stays.
        Drawable drawableUserTemp = SkinStrings.tintDrawable(WAApplication.instance, drawableUser, ThemeColors.loginInputColor);
        if (null != drawableUserTemp) {
            usernameField.setCompoundDrawables(drawableUserTemp, null, null, null);
        }
        usernameField.setTextColor(ThemeColors.loginInputColor);
        Drawable drawablePwd = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_005);
        Drawable drawablePwdTemp = SkinStrings.tintDrawable(WAApplication.instance, drawablePwd, ThemeColors.loginInputColor);
        if (null != drawablePwdTemp) {
            passwordField.setCompoundDrawables(drawablePwdTemp, null, null, null);
        }
        passwordField.setTextColor(ThemeColors.loginInputColor);
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        // On a skin change event it calls onPageShown, which this class leaves empty.
        if (arg instanceof SkinChangeEvent) {
            onPageShown();
        }
    }

    @Override
    public void onPageShown ()
    {

    }
}
