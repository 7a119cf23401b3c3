/*
 * Shows the logged-in Pandora user name, read once when the view is built, and a Log out button.
 * Log out asks the speaker through PandoraRequest. On success, the saved session is cleared on the
 * callback's thread, then the login page replaces this one on the main thread. A failed logout
 * leaves the page and the session unchanged.
 */
package com.galsaza.view.pagesmsccontent.pandora;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.action.pandora.PandoraLoginSessions;
import com.galsaza.action.pandora.PandoraRequest;
import com.galsaza.qasplayer.R;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.Map;

/**
 * The Pandora account the speaker is logged in with, and its log-out.
 */
public class PandoraMainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        // The name is read only here, so the title shows the session as it was when the view was
        // made.
        title.setText("Pandora: " + PandoraLoginSessions.getUsername());
        root.addView(title);
        Button logout = new Button(getActivity());
        logout.setText("Log out");
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PandoraRequest().logout(new ResponseCallback() {
                    @Override
                    public void onSuccess(Map map) {
                        // The session is cleared before the page change is posted, so it is gone
                        // even if the page has closed.
                        PandoraLoginSessions.logout();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The page may be gone by the time the reply arrives; without an
                                // activity, no replacement happens.
                                if (getActivity() != null)
                                    FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, new PandoraLoginFragment(), false);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
            }
        });
        root.addView(logout);
        return root;
    }
}
