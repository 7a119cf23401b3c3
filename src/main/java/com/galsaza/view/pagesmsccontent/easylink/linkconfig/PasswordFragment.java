/*
 * Runs the Wi-Fi password step of the device-linking flow. It shows the SSID the phone is
 * connected to, fills in the password stored for that SSID, and hands the entered password to the
 * hosting LinkDeviceAddActivity before moving to the WPS step. onCreateView wires the views
 * through initViews and bindListeners, and initViews reads the current connection once. While the
 * fragment is resumed, a Wi-Fi state receiver refreshes the same ssid field and views when Wi-Fi
 * becomes enabled. The ssid field is shared by initViews, the receiver and onNextClicked, and the
 * password store is created in onCreate, so it exists before the view is built.
 */
package com.galsaza.view.pagesmsccontent.easylink.linkconfig;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.skin.SkinStrings;
import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class PasswordFragment extends LinkStepBaseFragment {
    /**
     * Root layout inflated once and reused on later onCreateView calls; initViews looks up every
     * child view from it.
     */
    private View goBack = null;
    /**
     * Toggles password visibility in bindListeners rather than moving to the next step.
     */
    private ToggleButton goNext = null;
    private EditText passwordInput = null;
    private ImageView wifiIcon = null;
    private TextView routerHintView = null;
    private TextView ssidView = null;
    private TextView passwordHintView = null;
    private Resources resources = null;
    private String ssid = null;
    private WifiPasswordStore passwordStore = null;
    private IntentFilter intentFilter;
    /**
     * Registered only between onResume and onPause. When Wi-Fi turns on, it re-reads the
     * connection so that the SSID, its label and the stored password match the network the phone
     * joined.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && context != null) {
                // A missing extra yields 0, which is not WIFI_STATE_ENABLED, so such intents
                // change nothing.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    WifiInfo info = WifiUtils.getConnectionInfo();
                    if (info == null) {
                        return;
                    }
                    // Overwrites the shared ssid, so a later Next saves the password under this
                    // network.
                    ssid = info.getSSID();
                    if (ssid == null) {
                        return;
                    }
                    // restore the saved password
                    String password = passwordStore.getPassword(ssid);
                    passwordInput.setText(password);

                    // set ssid label
                    String ssidLabel = WifiUtils.getSsidLabel(ssid);
                    // The label here comes from WifiUtils.getSsidLabel, while initViews fills the
                    // same view through WAApplication.trimQuotes.
                    ssidView.setText(ssidLabel);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Created here because initViews, which onCreateView calls after onCreate, reads passwords
        // from it.
        passwordStore = new WifiPasswordStore(this.getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the reused root is detached from its old parent first, because Android
        // refuses to add a view that already has a parent.
        if (goBack == null) {
            goBack = inflater.inflate(R.layout.frag_new_link_password, null);
        } else {
            if (goBack.getParent() != null) {
                ((ViewGroup) goBack.getParent()).removeView(goBack);
            }
        }
        initViews();
        bindListeners();
        initLayout();
        setupListeners(goBack);
        setTitleVisible(goBack, true);
        return goBack;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity act = getActivity();
        // Paired with the unregister in onPause, so the receiver is active only while the fragment
        // is resumed.
        act.registerReceiver(wifiStateReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity act = getActivity();
        act.unregisterReceiver(wifiStateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initViews() {
        // The null checks allow for layouts without the optional hint views, while passwordInput,
        // ssidView and goNext are used without checks and must exist in the layout.
        resources = WAApplication.instance.getResources();
        routerHintView = (TextView) goBack.findViewById(R.id.vtxt0);
        ssidView = (TextView) goBack.findViewById(R.id.vtxt1);
        passwordHintView = (TextView) goBack.findViewById(R.id.vtxt2);
        passwordInput = (EditText) goBack.findViewById(R.id.vedit1);
        goNext = (ToggleButton) goBack.findViewById(R.id.vtoggle1);
        wifiIcon = (ImageView) goBack.findViewById(R.id.vimg1);
        if (routerHintView != null)
            routerHintView.setText(SkinStrings.getString("dev_curr_hint_router") + "  ");
        passwordInput.setHint(SkinStrings.getString("adddevice_Please_enter_Wi_Fi_password"));
        if (passwordHintView != null)
            passwordHintView.setText(SkinStrings.getString("deviceflow_passwordinput_005"));
        setPrevButtonText(goBack, SkinStrings.getFormattedString(SkinStrings.getString("adddevice_BACK")));
        setNextButtonText(goBack, SkinStrings.getString("adddevice_NEXT"));
        setTitleText(goBack, SkinStrings.getString("adddevice_Wi_Fi_Info").toUpperCase());

        // If there is no connection info, ssid keeps its previous value; if ssid is still null,
        // the field and label stay untouched.
        WifiInfo info = WifiUtils.getConnectionInfo();
        if (info != null) {
            ssid = info.getSSID();
        }

        if (ssid != null) {
            // Stored passwords are keyed by the SSID exactly as returned, while only the label is
            // passed through WAApplication.trimQuotes.
            String password = passwordStore.getPassword(ssid);
            this.passwordInput.setText(password);
            String ssidlabel = WAApplication.trimQuotes(ssid);
            this.ssidView.setText(ssidlabel);
        }
    }

    public void bindListeners() {
        // Checked shows the password as plain text and unchecked masks it. Either way the keyboard
        // is hidden, the field is refocused and the cursor is placed after the last character, so
        // editing continues at the end.
        goNext.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideKeyboard();
                if (isChecked) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordInput.requestFocus();
                passwordInput.setSelection(passwordInput.getText().toString().length());
            }
        });
    }

    protected void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null & inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void initLayout() {
        updateLayout();
    }

    public void updateLayout() {
        if (goBack == null) {
            return;
        }
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        if (getActivity() == null)
            return;
        // Back closes the whole activity when DeviceRegistry already has devices; otherwise it
        // returns to the search step.
        if (DeviceRegistry.getInstance().hasDevices()) {
            getActivity().finish();
        } else {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_DEVICES_SEARCH);
        }
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
        String pass = passwordInput.getText().toString();
        // Nothing happens when no SSID is known. Otherwise the text, even if empty, is stored
        // under that SSID, handed to the activity through setCurrentTag, and the flow moves to the
        // WPS step.
        if (this.ssid != null) {
            passwordStore.savePassword(this.ssid, pass);
            ((LinkDeviceAddActivity) getActivity()).setCurrentTag(pass);
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_WPS);
        }
    }
}
