/*
 * Builds a plain form in code and, on Log in, sends the user name and password through
 * PandoraRequest. The success callback is moved to the main thread, where the result is checked. A
 * good login stores the returned account details in PandoraLoginSessions and swaps this page for
 * the account page. A refused login shows a toast. A failure shows the same toast straight from
 * the callback's thread.
 */
package com.galsaza.view.pagesmsccontent.pandora;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.action.pandora.PandoraLoginSessions;
import com.galsaza.action.pandora.PandoraRequest;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceService;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

/**
 * Pandora sign-in: the user name and password are handed to the speaker, which logs in.
 */
public class PandoraLoginFragment extends Fragment {

    private EditText usernameEdit;
    private EditText passwordEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        title.setText("Pandora");
        root.addView(title);
        usernameEdit = new EditText(getActivity());
        usernameEdit.setHint("User name");
        root.addView(usernameEdit);
        passwordEdit = new EditText(getActivity());
        passwordEdit.setHint("Password");
        // Combining the text class with the password variation masks the typed characters.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(passwordEdit);
        Button login = new Button(getActivity());
        login.setText("Log in");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        root.addView(login);
        return root;
    }

    private void doLogin() {
        final String username = usernameEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
        // Nothing is sent when either field is empty; a name with no password does nothing and
        // shows no message.
        if (username.length() == 0 || password.length() == 0)
            return;
        new PandoraRequest().login(username, password, "", new DeviceService.PandoraCallback() {
            @Override
            public void onSuccess(final SourceItemPandora source) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The page may be closed while the speaker logs in; with no activity, the
                        // result is dropped.
                        if (getActivity() == null)
                            return;
                        if (source.isLoginOK()) {
                            // The saved values come from the speaker's reply, not from the edit
                            // fields.
                            PandoraLoginSessions.saveLoginInfo(source.Login_username, source.Login_password, source.Http_proxy);
                            // Replacing, rather than adding, puts the account page in this page's
                            // place in R.id.vfrag.
                            FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, new PandoraMainFragment(), false);
                        } else {
                            WAApplication.instance.showToast(getActivity(), true, "Login failed");
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.instance.showToast(getActivity(), true, "Login failed");
            }
        });
    }
}
