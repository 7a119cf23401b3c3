/*
 * Collects the Wi-Fi password for the chosen Bluetooth device and prefills it from a per-SSID
 * store for the network the phone is on. While the page is resumed, it listens for Wi-Fi state
 * broadcasts. Wi-Fi turning off disables Connect; turning on re-enables it, rereads the SSID and
 * refills that network's saved password. Connect saves the typed password under the current SSID
 * and opens ConnectingFragment with the same device. Back either leaves the flow or returns to
 * device search when returnToSearch is set, and otherwise pops the back stack.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.connect;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_2.shape.ShapeFactory;
import config.ThemeColors;

public class PasswordInputFragment extends BleLinkBaseFragment {
    TextView titleView;
    TextView subtitleView;
    TextView wifiNameView;
    EditText passwordInput;
    RelativeLayout passwordContainer;
    ToggleButton showPasswordToggle;
    Button connectButton;

    private IntentFilter wifiStateFilter;
    private BluetoothDevice device;
    private String wifiSsid = null;
    private WifiPasswordStore passwordStore = null; // 该密码并非只保存上一次保存的WiFi的密码，而是wifi的ssid和密码。比如：ssid1 -- password1, ssid2 -- password2 ...
    /**
     * When true, back skips the back stack: it finishes the activity if any device is registered,
     * or goes to device search otherwise.
     */
    boolean returnToSearch = false;

    public void setReturnToSearch(boolean b) {
        returnToSearch = b;
    }
    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only overall Wi-Fi on/off state changes are received, not connections to a different
        // network.
        wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        // Created in onCreate, before onCreateView runs initViews, which already reads saved
        // passwords from it.
        passwordStore = new WifiPasswordStore(getActivity());

        // adjust edit text when shows soft keyboard
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_blelink2_input_password, null);

        initViews();
        setupListeners();
        applyTheme();
        initHeader(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and unregistered on pause as a pair, so the receiver touches views
        // only while the page is visible. Unregistering a receiver that was never registered
        // throws.
        getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter);


    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(wifiStateReceiver);
    }

    @Override
    public void initViews() {
        super.initViews();
        titleView = (TextView) rootView.findViewById(R.id.tv_info1);
        subtitleView = (TextView) rootView.findViewById(R.id.tv_info2);
        wifiNameView = (TextView) rootView.findViewById(R.id.vtxt_wifi_name);
        passwordInput = (EditText) rootView.findViewById(R.id.edit_router_pwd);
        passwordContainer = (RelativeLayout) rootView.findViewById(R.id.password_layout);
        showPasswordToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        connectButton = (Button) rootView.findViewById(R.id.btn_connect);

        titleView.setText(SkinStrings.getString("newble_024"));
        subtitleView.setText(SkinStrings.getString("newble_026"));
        passwordInput.setHint(SkinStrings.getString("newble_025"));
        connectButton.setText(SkinStrings.getString("newble_027"));


        // The SSID comes from WifiInfo and may be wrapped in double quotes. The raw value is the
        // store key, and trimQuotes changes only what is shown.
        WifiInfo wifiInfo = WifiUtils.getWifiInfo();
        if (null != wifiInfo) {
            wifiSsid = wifiInfo.getSSID();
        }
        if (null != wifiSsid) {
            String password = passwordStore.getPassword(wifiSsid);
            passwordInput.setText(password);

            wifiNameView.setText(WAApplication.trimQuotes(wifiSsid));
        }

        // Overrides the hint set above from newble_025.
        passwordInput.setHint(SkinStrings.getString("Enter password"));


        setNextVisible(rootView, false);
        setBackVisible(rootView, true);
        setCloseVisible(rootView, true);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(passwordInput);
                // Whatever is typed, empty included, is saved under the raw SSID. Only the device,
                // not the password, is handed to ConnectingFragment here.
                String psw = passwordInput.getText().toString();
                if (null != wifiSsid) { // 保存密码
                    passwordStore.savePassword(wifiSsid, psw);
                }


                ConnectingFragment connectingFragment = new ConnectingFragment();
                connectingFragment.setDevice(device);
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(connectingFragment, true);
            }
        });

        showPasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideSoftKeyboard(passwordInput);
                if (isChecked) {
                    // Switches between a visible-password type and a masked-password type.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                // Changing the input type can move the cursor, so focus returns to the field and
                // the cursor goes to the end of any text.
                passwordInput.requestFocus();
                if(!TextUtils.isEmpty(passwordInput.getText().toString())){
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                }
            }
        });
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyBackground();
        // Styles the views: text colours, the Wi-Fi icon beside the network name, the
        // show-password toggle, the password box background and the connect button.
        initBluetoothAdapter();
        requestLocationPermission();
        ensureBleReady();
        enableBluetooth();
    }

    @Override
    public void onBack() {
        super.onBack();

        if (null == getActivity()) {
            return;
        }


        hideSoftKeyboard(passwordInput);

        if (returnToSearch) {
            if (DeviceRegistry.getInstance().hasDevices()) {
                if (null != getActivity()) {
                    getActivity().finish();
                }
            } else {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
            }
        } else {
            FragmentNavigator.popBackStack(getActivity());
        }
    }

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent || null == context) {
                return;
            }

            int WIFIState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            switch (WIFIState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    // Connect follows only the enabled and disabled states; intermediate states
                    // leave it unchanged.
                    if (connectButton.isEnabled()) {
                        connectButton.setEnabled(false);
                    }
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    if (!connectButton.isEnabled()) {
                        connectButton.setEnabled(true);
                    }

                    WifiInfo info = WifiUtils.getWifiInfo();
                    if (null == info) {
                        return;
                    }

                    // Replaces the stored SSID, so a later Connect saves the password under the
                    // network now in use.
                    wifiSsid = info.getSSID();
                    if (null == wifiSsid) {
                        return;
                    }

                    // 自动填上保存的WiFi密码
                    String password = passwordStore.getPassword(wifiSsid);
                    passwordInput.setText(password);

                    // Shown through formatSsid here, while initViews uses trimQuotes for the same
                    // label.
                    wifiNameView.setText(WifiUtils.formatSsid(wifiSsid));
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    break;
                default:
                    break;
            }

        }
    };


    private void applyBackground() {
        if (null != titleView) {
            titleView.setTextColor(ThemeColors.textColor);
        }
        if (null != subtitleView) {
            subtitleView.setTextColor(ThemeColors.subTextColor);
        }
        if (null != wifiNameView) {
            wifiNameView.setTextColor(ThemeColors.textColor);
        }
    }

    private void initBluetoothAdapter() {
        // wifi图标
        Drawable drawable = SkinStrings.getTintedDrawable("deviceaddflow_passwordinput_002", ThemeColors.textColor);
        if (null != drawable) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            wifiNameView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void ensureBleReady() {
        // Builds the password box background with ShapeFactory from two dimension values, the
        // highlight colour and white.
        GradientDrawable gradientDrawable = new ShapeFactory().createRoundRect(
                (int) WAApplication.appResources.getDimension(R.dimen.width_2),
                ThemeColors.highlightColor,
                (int) WAApplication.appResources.getDimension(R.dimen.width_10),
                false,
                Color.WHITE, 255);
        if (null != gradientDrawable) {
            passwordContainer.setBackground(gradientDrawable);
        }
    }

    private void requestLocationPermission() {
        // The show-password toggle background comes from a skin drawable, tinted with subTextColor
        // in both selector states so it looks the same when checked.
        Drawable drawable = SkinStrings.tintDrawable(
                SkinStrings.wrapDrawable(
                        SkinStrings.loadDrawable(WAApplication.instance, 0, "select_icon_pwd_shower_ggmm")
                ),
                SkinStrings.createSelectorColorList(ThemeColors.subTextColor, ThemeColors.subTextColor));
        if (null != showPasswordToggle && null != drawable) {
            showPasswordToggle.setBackground(drawable);
        }
    }

    private void enableBluetooth() {
        // Tints Connect with the button colour when it is enabled and the disabled colour when the
        // Wi-Fi receiver turns it off.
        ColorStateList colorStateList = SkinStrings.createColorList(ThemeColors.buttonColor, ThemeColors.buttonDisabledColor);
        Drawable drawable = SkinStrings.wrapDrawable(getResources().getDrawable(R.drawable.btn_background));
        if (null != colorStateList) {
            drawable = SkinStrings.tintDrawable(drawable, colorStateList);
        }
        if (null != drawable && null != connectButton) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            connectButton.setBackground(drawable);
            connectButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }
}
