/*
 * Builds the Deezer sign-in form in code, prefilled with the pair the store last saved for this
 * speaker. Tapping Log in saves the typed pair, shows the loading dialog and asks DeezerAccount to
 * log in, and the reply is handled on the UI thread. Only a reply whose msg is "Auto_Define"
 * counts as signed in. In that case the user info is saved for the speaker and the page is
 * replaced by DeezerFragment. Any other reply, or a failure, shows the failure toast.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.action.deezer.DeezerAccount;
import com.galsaza.action.deezer.DeezerLoginStore;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.skin.SkinStrings;

/**
 * Deezer sign-in of a speaker without a Deezer login: the user name and password are handed to
 * the speaker, which logs in; the form keeps the last pair typed for this speaker.
 */
public class DeezerLoginFragment extends DeezerBaseFragment {

    private EditText usernameEdit;
    private EditText passwordEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        title.setText("Deezer");
        root.addView(title);
        usernameEdit = new EditText(getActivity());
        usernameEdit.setHint("User name");
        root.addView(usernameEdit);
        passwordEdit = new EditText(getActivity());
        passwordEdit.setHint("Password");
        // Masks the password as it is typed.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(passwordEdit);
        // Null when nothing was saved, which leaves both fields empty.
        DeezerUserInfoItem saved = DeezerLoginStore.getInstance().loadDeviceLogin();
        if (saved != null) {
            usernameEdit.setText(saved.user_name);
            passwordEdit.setText(saved.user_password);
        }
        Button login = new Button(getActivity());
        login.setText("Log in");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        root.addView(login);
        // Keeps the inherited rootView pointing at this form as well.
        rootView = root;
        return root;
    }

    private void doLogin() {
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Both fields must be non-empty. Otherwise the tap does nothing and no message is shown.
        if (username.length() == 0 || password.length() == 0)
            return;
        // Saved before the login reply arrives, so the form is prefilled next time even when the
        // login fails.
        DeezerLoginStore.getInstance().saveDeviceLogin(username, password);
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("deezer_Loading____"));
        DeezerAccount.getInstance().login("Deezer", username, password, new DeezerAccount.DeezerUserCallback() {
            @Override
            public void onSuccess(final DeezerUserInfoItem item) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                // The reply may arrive after the page has left its activity. With no activity
                // there is nothing to update.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the runnable runs later, by which time the page
                        // may have been detached.
                        if (getActivity() == null)
                            return;
                        // Only this msg value means success, and the store keeps the user info
                        // before the page is swapped.
                        if (item.msg.equals("Auto_Define")) {
                            DeezerLoginStore.getInstance().saveUserInfoForDevice(item);
                            FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, new DeezerFragment(), false);
                        } else {
                            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("napster_Fail"));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("napster_Fail"));
            }
        });
    }
}
