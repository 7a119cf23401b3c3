/*
 * Shows AlexaLaunchDialog as soon as the view is requested and returns an empty placeholder View.
 * Dismissing the dialog in any way finishes the hosting activity.
 */
package com.galsaza.view.pagesmsccontent.spotify;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galsaza.view.dlg.AlexaLaunchDialog;

/**
 * Tells the user how to play Spotify on the speaker: it is linked as a music service in the Alexa
 * app, which the AlexaLaunchDialog shown here launches. The page closes with the dialog.
 */
public class SpotifyInstructionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AlexaLaunchDialog dialog = new AlexaLaunchDialog(getActivity());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The activity check covers a dismiss that arrives after the fragment has been
                // detached.
                if (getActivity() != null)
                    getActivity().finish();
            }
        });
        dialog.show();
        // The bare View gives the fragment a valid view while the dialog is the visible content.
        return new View(getActivity());
    }
}
