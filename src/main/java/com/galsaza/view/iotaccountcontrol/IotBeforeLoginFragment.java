/*
 * Shows the pre-login prompt for IoT binding. Login opens sign-in when no access token is stored,
 * otherwise the account switcher, both pushed on the back stack so back returns here. Skip opens a
 * one-button notice whose confirm dismisses it and runs onBackAction, which finishes the whole
 * host activity. AccountLoginActivity also calls onBackAction when this screen is the root and
 * back is pressed.
 */
package com.galsaza.view.iotaccountcontrol;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.dlg.ConfirmDialog2;

import config.ThemeColors;

public class IotBeforeLoginFragment extends BaseIotFragment {
    private final String logTag = " FragIOTBeforeLogin ";

    private TextView hintTitle;
    private Button btnSkip, btnLogin;

    private View rootView = null;
    private Handler handler = new Handler();
    private ConfirmDialog2 dialog;

    public IotBeforeLoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built once. initViews must precede setListeners and updateTexts because it
        // creates the dialog and finds the views they dereference.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_before_login_default, null);

            initViews();
            setListeners();
            updateTexts();
            bindHeaderButtons(rootView);
        }
        return rootView;
    }

    public void initViews() {
        // The notice is built once per view and reused on every skip press, with its title and
        // cancel button hidden.
        dialog = new ConfirmDialog2(getActivity());
        dialog.hideTitle();
        dialog.hideCancelButton();
        dialog.setButtonTexts("", SkinStrings.getString("I know"));
        dialog.setMessage(SkinStrings.getString("This feature is needed in the future and you can do the following:\n" +
                "Select the device in the device list, click on \"Gears\"->Binding device"));

        hintTitle = rootView.findViewById(R.id.tv_hint_title);
        btnSkip = rootView.findViewById(R.id.bt_iot_cancel);
        btnLogin = rootView.findViewById(R.id.bt_iot_login);

        setBackVisible(rootView, true);
    }

    public void setListeners() {
        if (dialog != null) {
            dialog.setListener(new ConfirmDialog2.DialogActionListener() {
                @Override
                public void onConfirmClicked(Dialog dialog) {
                    // The dialog is dismissed before onBackAction so it is closed before the
                    // activity finishes.
                    dialog.dismiss();
                    onBackAction();
                }

                @Override
                public void onCancelClicked(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        }
        if (btnSkip != null) {
            btnSkip.setOnClickListener(this::onSkipClicked);
        }
        if (btnLogin != null) {
            btnLogin.setOnClickListener(this::onLoginClicked);
        }
    }

    private void onSkipClicked(View view) {
        showDialog();
    }

    private void onLoginClicked(View view) {
        // Only whether a stored access token exists decides the route; the server is not consulted
        // here.
        String account = IOTLocalPreference.Companion.getAccessToken();
        if (StringUtils2.isEmpty(account)) {
            ((AccountLoginActivity) getActivity()).showFragmentByTag("SIGN IN", true);
        } else {
            ((AccountLoginActivity) getActivity()).showFragmentByTag("SWITCH ACCOUNT", true);
        }
    }

    public void updateTexts() {
        btnSkip.setText(SkinStrings.getString("iot_Skip"));
        hintTitle.setText(SkinStrings.getString("iot_Please_bind_the_device__After_successful_login_you_can_use_the_voice_control_to_switch_light_and_the"));
        btnLogin.setText(SkinStrings.getString("iot_LOGIN"));

        // The header reuses the login button label, upper-cased in the default locale.
        setHeaderTitle(rootView, SkinStrings.getString("iot_LOGIN").toUpperCase());
        applyLoginButtonStyle();
    }

    private void applyLoginButtonStyle() {
        int start = ThemeColors.buttonNormalColor;
        int end = ThemeColors.buttonPressedColor;
        Drawable bg = SkinStrings.loadDrawable("shape_iot_login_bg");
        bg = SkinStrings.tintDrawable(bg, SkinStrings.createColorList(start, end));
        // A null tinted drawable leaves the button's layout background.
        if (btnLogin != null) {
            if (bg != null) {
                btnLogin.setBackground(bg);
            }
        }
    }

    @Override
    public void onBackAction() {
        // Finishes the host instead of popping the back stack, so back from this screen ends the
        // whole login flow even when it was pushed.
        super.onBackAction();
        getActivity().finish();
    }

    private void showDialog() {
        // The dialog exists only after initViews, which onCreateView runs before the skip listener
        // is attached.
        dialog.show();
    }
}
