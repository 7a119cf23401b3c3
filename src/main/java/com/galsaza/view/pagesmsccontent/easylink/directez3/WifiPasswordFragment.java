/*
 * Runs the password step of the setup flow. onCreateView inflates the layout once and caches it,
 * then binds views and skin strings, shows the chosen access point's formatted SSID and pre-fills
 * any stored password. Continue first checks that the phone is still on
 * LinkDeviceAddActivity.pendingSsid. It then saves the typed password and, for secured networks
 * with at least 5 characters (or any open network), fills fields on the activity and moves it to
 * the connecting step. The other button returns to the access point list. All of this reads static
 * state on LinkDeviceAddActivity, which must be set before this fragment is shown.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.qasplayer.R;
import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct.EasyLinkBaseFragment;

/**
 * Password step of the direct-connect setup flow. It reads the access point chosen earlier from
 * LinkDeviceAddActivity.currentDeviceModel and hands off to the connecting step.
 */
public class WifiPasswordFragment extends EasyLinkBaseFragment {
    /**
     * View references assigned by loadModels; they are only usable after onCreateView has run.
     */
    Button continueButton;
    TextView labelText;
    Button chooseWifiButton;
    EditText passwordEdit;
    ToggleButton passwordToggle;
    TextView wifiNameText;
    View divider1;
    View divider2;
    RelativeLayout wifiNameLayout;
    RelativeLayout wifiPwdLayout;
    View rootView;
    /**
     * deviceUuid is set from lastDevice.uuid in connectToDevice, and password keeps the last text
     * read from passwordEdit.
     */
    String deviceUuid = "";
    String password = "";
    /**
     * Created in loadModels with the current activity and used both to pre-fill and to save
     * passwords.
     */
    private WifiPasswordStore wifiPasswordStore;

    /**
     * Empty hook, called after the listeners are set on each onCreateView.
     */
    public void initData() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout is inflated only on the first call and reused afterwards. The binding steps
        // below still run every time, so listeners are registered again on the same views.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_directez3_intent_wifi_password, (ViewGroup) null);
        }
        // Order matters: setListeners uses the views that loadModels assigns, and loadModels
        // creates wifiPasswordStore, which loadSavedPassword and onContinueClicked depend on.
        loadModels();
        setListeners();
        initData();
        bindButtons(this.rootView);
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void loadModels() {
        this.divider1 = this.rootView.findViewById(R.id.vline1);
        this.divider2 = this.rootView.findViewById(R.id.vline2);
        this.labelText = (TextView) this.rootView.findViewById(R.id.tv_label1);
        this.wifiNameText = (TextView) this.rootView.findViewById(R.id.tv_wifi_name);
        this.chooseWifiButton = (Button) this.rootView.findViewById(R.id.btn_choose_wifi);
        this.passwordEdit = (EditText) this.rootView.findViewById(R.id.edit_password);
        this.passwordToggle = (ToggleButton) this.rootView.findViewById(R.id.toggle_btn_password);
        this.wifiNameLayout = (RelativeLayout) this.rootView.findViewById(R.id.wifi_name_layout);
        this.wifiPwdLayout = (RelativeLayout) this.rootView.findViewById(R.id.wifi_pwd_layout);
        this.continueButton = (Button) this.rootView.findViewById(R.id.btn_continue);
        // Hides the base layout's previous and next controls, so navigation here goes only through
        // continueButton and chooseWifiButton.
        setPrevVisibleOrInvisible(this.rootView, false);
        setNextVisibleOrInvisible(this.rootView, false);
        setTitle(this.rootView, SkinStrings.getString("adddevice_Speaker_network").toUpperCase());
        this.continueButton.setText(SkinStrings.getString("adddevice_Continue"));
        this.passwordEdit.setHint(SkinStrings.getString("adddevice_Please_enter_Wi_Fi_password"));
        this.labelText.setText(SkinStrings.getString("adddevice_Please_enter_a_password_for_this_network"));
        this.chooseWifiButton.setText(SkinStrings.getString("adddevice_Use_Another_Network"));
        // With no chosen access point the name label is blank instead of throwing.
        String ssid = LinkDeviceAddActivity.currentDeviceModel != null ? SsidUtils.formatSsid(LinkDeviceAddActivity.currentDeviceModel.ssid) : "";
        this.wifiNameText.setText(ssid);
        this.wifiPasswordStore = new WifiPasswordStore(getActivity());
        // Must follow creation of wifiPasswordStore, because the lookup goes through it.
        loadSavedPassword();
    }

    public void setListeners() {
        this.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                WifiPasswordFragment.this.onContinueClicked();
            }
        });
        this.chooseWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Returns without navigating if the fragment is no longer attached to an activity.
                if (WifiPasswordFragment.this.getActivity() == null) {
                    return;
                }
                ((LinkDeviceAddActivity) WifiPasswordFragment.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CHOOSE_APLIST);
            }
        });
        if (this.passwordToggle != null) {
            this.passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override // android.widget.CompoundButton.OnCheckedChangeListener
                public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                    // Closes the soft keyboard before the input type is switched.
                    WifiPasswordFragment.this.hideKeyboard();
                    // 145: visible password text, 129: hidden password text
                    if (isChecked) {
                        WifiPasswordFragment.this.passwordEdit.setInputType(145);
                    } else {
                        WifiPasswordFragment.this.passwordEdit.setInputType(129);
                    }
                    // Refocuses the field and puts the cursor after the last character; for
                    // "secret" the selection goes to index 6.
                    WifiPasswordFragment.this.passwordEdit.requestFocus();
                    WifiPasswordFragment.this.passwordEdit.setSelection(WifiPasswordFragment.this.passwordEdit.getText().toString().length());
                }
            });
        }
    }

    private void onContinueClicked() {
        // On Android, getSSID usually wraps the name in double quotes, so they are trimmed before
        // the exact comparison with pendingSsid. On a mismatch only a toast is shown and nothing
        // is saved.
        String wifiCurrentName = WAApplication.trimQuotes(WifiUtils.getConnectionInfo().getSSID());
        if (!LinkDeviceAddActivity.pendingSsid.equals(wifiCurrentName)) {
            String strTip = SkinStrings.getString("adddevice_Please_reconnect") + " " + LinkDeviceAddActivity.pendingSsid + " ";
            String strTip2 = strTip + SkinStrings.getString("adddevice_to_continue_configure_process");
            WAApplication.instance.showToast(getActivity(), true, strTip2);
        } else if (LinkDeviceAddActivity.currentDeviceModel != null) {
            Editable pwdText = this.passwordEdit.getText();
            String pwdString = "";
            if (pwdText != null) {
                pwdString = pwdText.toString();
            }
            if (LinkDeviceAddActivity.currentDeviceModel != null) {
                // Stored under the raw ssid, while connectToDevice and loadSavedPassword use the
                // formatSsid key, so both keys can end up holding the password.
                this.wifiPasswordStore.savePassword(LinkDeviceAddActivity.currentDeviceModel.ssid, pwdString);
            }
            connectToDevice(LinkDeviceAddActivity.currentDeviceModel, getActivity());
        }
    }

    private void connectToDevice(ApScanItem apScanItem, Activity activity) {
        // Any auth value other than "NONE" goes through the password check; "NONE" skips it.
        boolean isEncrypted = !apScanItem.auth.equals("NONE");
        // Reads lastDevice from the application, so it has to be set by this point.
        this.deviceUuid = WAApplication.instance.lastDevice.uuid;
        if (isEncrypted) {
            String apName = SsidUtils.formatSsid(apScanItem.ssid);
            this.wifiPasswordStore.getPassword(apName);
            Editable pwdText = this.passwordEdit.getText();
            if (pwdText != null) {
                this.password = pwdText.toString();
                // Requires at least 5 characters: "1234" shows the length toast, and "12345" is
                // saved and moves on to the connecting step.
                if (this.password != null && this.password.length() > 0 && this.password.length() >= 5) {
                    this.wifiPasswordStore.savePassword(apName, this.password);
                    // The activity's password field gets the device Name from selectedDevice, or
                    // from lastDevice when that is null, and its ssid field gets the typed text
                    // before the step change.
                    if (WAApplication.instance.selectedDevice != null) {
                        ((LinkDeviceAddActivity) getActivity()).password = WAApplication.instance.selectedDevice.Name;
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).password = WAApplication.instance.lastDevice.Name;
                    }
                    ((LinkDeviceAddActivity) getActivity()).ssid = this.password;
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CONNECTING);
                } else {
                    // A password that is too short is not saved, and the step stays the same.
                    WAApplication.instance.showToast(activity, true, SkinStrings.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                }
            }
        } else {
            // Open network: the activity field is filled the same way, with no password read or
            // saved.
            if (WAApplication.instance.selectedDevice != null) {
                ((LinkDeviceAddActivity) getActivity()).password = WAApplication.instance.selectedDevice.Name;
            } else {
                ((LinkDeviceAddActivity) getActivity()).password = WAApplication.instance.lastDevice.Name;
            }
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CONNECTING);
        }
    }

    protected void hideKeyboard() {
        // "input_method" is the Context.INPUT_METHOD_SERVICE key, and the keyboard is hidden only
        // while the input method is active.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService("input_method");
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(this.passwordEdit.getWindowToken(), 2);
        }
    }

    private void loadSavedPassword() {
        ApScanItem selectApInfo = LinkDeviceAddActivity.currentDeviceModel;
        if (selectApInfo == null) {
            return;
        }
        // Secured networks are looked up by formatted SSID, and a missing entry shows as an empty
        // field.
        if (!"NONE".equals(selectApInfo.auth)) {
            String ssid = SsidUtils.formatSsid(selectApInfo.ssid);
            String security = this.wifiPasswordStore.getPassword(ssid);
            if (security == null) {
                security = "";
            }
            SkinViews.setText(this.passwordEdit, security, 0);
            return;
        }
        // Open networks always start with an empty password field.
        SkinViews.setText(this.passwordEdit, "", 0);
    }
}
