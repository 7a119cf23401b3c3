/*
 * Builds, in code rather than from a layout, a vertical page that shows the Napster username
 * stored for the selected speaker and a button that logs that speaker out. The page is created
 * once and kept in rootView, so later onCreateView calls return the same views. Logging out goes
 * through RhapsodyRequestAction. On success the stored user info is replaced with an empty
 * RhapsodyGetUserInfoItem and the page is swapped for RhapsodyLoginFragment.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.action.rhapsody.AccountManager;
import com.galsaza.action.rhapsody.RhapsodyRequestAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.Map;

/**
 * The Napster account the speaker uses, and its log-out.
 */
public class RhapsodyMoreFragment extends BaseRhapsodyFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            LinearLayout root = new LinearLayout(getActivity());
            root.setOrientation(LinearLayout.VERTICAL);
            TextView account = new TextView(getActivity());
            // With no speaker selected, the lookup key is the empty string rather than null.
            final String uuid = WAApplication.instance.selectedDevice == null ? "" : WAApplication.instance.selectedDevice.uuid;
            account.setText(AccountManager.getInstance().getUserInfo(uuid, openArtist()).username);
            root.addView(account);
            Button logout = new Button(getActivity());
            logout.setText("Log out");
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedDevice is read at tap time, while the shown name was looked up with
                    // the uuid captured when the page was built.
                    RhapsodyRequestAction.getInstance().logout(WAApplication.instance.selectedDevice, openArtist(), new ResponseCallback() {
                        @Override
                        public void onSuccess(Map map) {
                            // The stored account is cleared before the activity check, so it is
                            // cleared even if the page has already gone.
                            AccountManager.getInstance().updateUserInfo(new RhapsodyGetUserInfoItem(),
                                    WAApplication.instance.selectedDevice, openArtist());
                            if (getActivity() == null)
                                return;
                            // The swap is posted to the UI thread, and getActivity() is checked
                            // again inside the Runnable because the fragment can detach before it
                            // runs.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null)
                                        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, new RhapsodyLoginFragment(), false);
                                }
                            });
                        }

                        // A failed log-out does nothing: the page stays as it is and no message is
                        // shown.
                        @Override
                        public void onFailure(Throwable error) {
                        }
                    });
                }
            });
            root.addView(logout);
            rootView = root;
        }
        return rootView;
    }
}
