/*
 * Collects the Wi-Fi password for the BLE device picked on the previous screen and forwards that
 * device to ConnConfigFragment. The SSID is read from WifiUtils.getWifiInfo when the view is
 * built, and a password saved for it in WifiPasswordStore is filled in. Pressing Next saves the
 * typed text under that SSID before the hand-off. While resumed, a broadcast receiver follows
 * Wi-Fi on/off changes to enable or disable Next and to refresh the SSID. setBluetoothDevice
 * supplies the device that is forwarded, and setFinishActivityOnBack chooses whether Back closes
 * the activity or pops the back stack.
 */
package com.galsaza.view.pagesmsccontent.easylink.bleconnect;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Observable;

import java.util.Observer;
import org.teleal.cling.android.SsdpWatcher;

import config.ThemeColors;

/**
 * Registers as an observer of SsdpWatcher in onCreate; update takes no action on the
 * notifications.
 */
public class BleWifiPasswordFragment extends BleSetupBaseFragment implements Observer {
    private View rootView = null;

    private TextView wifiNameText = null;

    private TextView warningHintText = null;

    private TextView tipText = null;

    private TextView connectText = null;

    private EditText passwordEdit = null;

    private TextView hintText = null;

    private ToggleButton showPasswordToggle = null;

    private AnimationDrawable loadingAnimation = null;

    /**
     * Kept as WifiInfo reports it, which can include surrounding quotes; this raw value is the
     * password store key, while only the displayed name is trimmed.
     */
    private String ssid = null;

    private WifiPasswordStore passwordStore = null;

    /**
     * False by default, so Back pops the back stack unless a caller sets it.
     */
    boolean finishActivityOnBack = false;

    private View line1;

    private View line2;

    private RelativeLayout tipLayout;

    private ScrollView configScrollBox;

    public void setFinishActivityOnBack(boolean finishActivityOnBack) {
        this.finishActivityOnBack = finishActivityOnBack;
    }

    /**
     * Set by BleDeviceListFragment before this fragment is shown; it is passed unchanged to
     * ConnConfigFragment.
     */
    private BluetoothDevice bluetoothDevice;

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    private IntentFilter wifiStateFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        SsdpWatcher.getInstance().addObserver(this);
        // Created in onCreate, before onCreateView, because initViews reads a saved password from
        // it.
        passwordStore = new WifiPasswordStore(getActivity());
        // The mode is set on the activity's window, so the keyboard pans the whole host activity
        // instead of resizing it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    // Enables the connect button and refreshes the SSID when Wi-Fi is turned on; the saved
    // password is refilled only when the SSID differs from the one already shown.
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null)
                return;
            int value = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            switch (value) {
                case WifiManager.WIFI_STATE_ENABLING:
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    // The receiver is registered only from onResume, after onCreateView, so
                    // connectText and the other views exist by then.
                    if (!connectText.isEnabled())
                        connectText.setEnabled(true);
                    WifiInfo info = WifiUtils.getWifiInfo();
                    if (info == null)
                        break;
                    String previousSsid = ssid;
                    ssid = info.getSSID();
                    if (ssid == null)
                        break;
                    if (!ssid.equals(previousSsid)) {
                        String password = passwordStore.getPassword(ssid);
                        passwordEdit.setText(password);
                    }
                    String wifiName = WifiUtils.formatSsid(ssid);
                    wifiNameText.setText(wifiName);
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    if (connectText.isEnabled())
                        connectText.setEnabled(false);
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregisterReceiver in onPause, so Wi-Fi changes update the
        // screen only while it is resumed.
        getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter);
    }


    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(wifiStateReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and reused; lookups, listeners and theme are applied again on
        // each call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ble_input_pwd, null);
        }

        initViews();
        bindListeners();
        initTheme();
        bindButtons(rootView);
        return rootView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initViews() {
        showPasswordToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        wifiNameText = (TextView) rootView.findViewById(R.id.vtxt_wifi_name);
        warningHintText = (TextView) rootView.findViewById(R.id.vwarningHint);
        passwordEdit = (EditText) rootView.findViewById(R.id.edit_router_pwd);
        connectText = (TextView) rootView.findViewById(R.id.vtxt_connect);
        tipText = (TextView) rootView.findViewById(R.id.tip2);
        line1 = rootView.findViewById(R.id.line1);
        line2 = rootView.findViewById(R.id.line2);
        tipLayout = (RelativeLayout) rootView.findViewById(R.id.rltip);
        configScrollBox = (ScrollView) rootView.findViewById(R.id.vezlink_config_scrollbox);

        connectText.setVisibility(View.VISIBLE);
        tipText.setText(SkinStrings.getString("adddevice_Please_enter_Wi_Fi_password"));
        SpannableString msp = new SpannableString(SkinStrings.getString("adddevice_Please_enter_Wi_Fi_password"));
        // The hint is wrapped in a span so it renders at 13 dp whatever the field's text size is.
        msp.setSpan(new AbsoluteSizeSpan(13, true), 0, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordEdit.setHint(new SpannedString(msp));

        connectText.setText(SkinStrings.getString("adddevice_Next"));

        setNextText(rootView, SkinStrings.getString("adddevice_Next"));
        setTitle(rootView, SkinStrings.getString("adddevice_Wi_Fi_Info").toUpperCase());
        setNextVisibleOrInvisible(rootView, false);
        setTitleVisible(rootView, true);

        WifiInfo info = WifiUtils.getWifiInfo();
        if (info != null) {
            ssid = info.getSSID();
        }
        // With no Wi-Fi info or SSID, the password and network name are left as the layout shows
        // them.
        if (ssid == null) return;
        String password = passwordStore.getPassword(ssid);
        passwordEdit.setText(password);
        // Quotes are trimmed only for display; the stored key keeps the raw SSID.
        String wifiName = WAApplication.trimQuotes(ssid);
        wifiNameText.setText(wifiName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void bindListeners() {
        connectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                String pwd = passwordEdit.getText().toString();
                // The typed text, empty or not, is saved under the raw SSID before the hand-off;
                // with no SSID nothing is saved.
                if (ssid != null) {
                    passwordStore.savePassword(ssid, pwd);
                }
                ConnConfigFragment fragment = new ConnConfigFragment();
                fragment.setDevice(bluetoothDevice);
                LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                activity.replaceFragment(fragment, true);
            }
        });

        showPasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideKeyboard();
                if (isChecked) {
                    // Switching between visible and hidden password types keeps the text class and
                    // changes only the variation.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                passwordEdit.requestFocus();
                // Moves the cursor to the end after the input type change; with a 9-character
                // password the selection is set to 9.
                int position = passwordEdit.getText().toString().length();
                passwordEdit.setSelection(position);

            }
        });
    }

    public void initTheme() {
        applyTheme();
    }

    public void applyTheme() {
        applyTheme(rootView);
        Drawable d1 = SkinStrings.getDrawable("deviceaddflow_wpstips_001_an");
        if (d1 != null) {
            // setCompoundDrawables uses the drawable's own bounds, so they must be set first or
            // the icon is drawn with empty bounds.
            d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
            tipText.setCompoundDrawables(d1, null, null, null);
        }

        // One colour list tints all three drawables below, so the icons and the button share the
        // theme's normal and highlight colours.
        ColorStateList csl = SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonHighlightColor);

        Drawable source = getResources().getDrawable(R.drawable.deviceaddflow_passwordinput_002);
        Drawable d2 = SkinStrings.wrapDrawable(source);
        if (csl != null)
            d2 = SkinStrings.tintDrawable(d2, csl);
        if (d2 != null && wifiNameText != null) {
            // Bounds come from the untinted source, so the tinted copy is drawn at the original
            // image size.
            d2.setBounds(0, 0, source.getMinimumWidth(), source.getMinimumHeight());
            wifiNameText.setCompoundDrawables(d2, null, null, null);
        }

        source = getResources().getDrawable(R.drawable.deviceaddflow_passwordinput_005);
        Drawable d3 = SkinStrings.wrapDrawable(source);
        if (csl != null)
            d3 = SkinStrings.tintDrawable(d3, csl);
        if (d3 != null && passwordEdit != null) {
            d3.setBounds(0, 0, source.getMinimumWidth(), source.getMinimumHeight());
            passwordEdit.setCompoundDrawables(d3, null, null, null);
        }

        source = getResources().getDrawable(R.drawable.btn_background);
        Drawable d4 = SkinStrings.wrapDrawable(source);
        if (csl != null)
            d4 = SkinStrings.tintDrawable(d4, csl);
        if (d4 != null && connectText != null) {
            d4.setBounds(0, 0, source.getMinimumWidth(), source.getMinimumHeight());
            connectText.setBackground(d4);
            connectText.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        if (getActivity() == null) {
            return;
        }
        hideKeyboard();
        // Closes the whole setup activity when the caller asked for that; otherwise it returns to
        // the previous fragment.
        if (finishActivityOnBack)
            getActivity().finish();
        else
            FragmentNavigator.popBackStack(getActivity());
    }

    protected void hideKeyboard() {
        Activity activity = getActivity();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null & manager.isActive()) {
            // The window token of passwordEdit identifies the window that owns the keyboard.
            manager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 2);
        }
    }


    @Override
    public synchronized void update(Observable observable, Object data) {
    }
}
