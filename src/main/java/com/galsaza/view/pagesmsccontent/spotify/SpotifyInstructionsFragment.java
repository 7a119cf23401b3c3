package com.galsaza.view.pagesmsccontent.spotify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.skin.SkinStrings;

/**
 * Tells the user how to play Spotify on the speaker: Spotify is played from its own app, which
 * is linked as a music service.
 */
public class SpotifyInstructionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        title.setText(SkinStrings.getString("spotify_Link_Music_Service"));
        root.addView(title);
        TextView text = new TextView(getActivity());
        text.setText(SkinStrings.getString("spotify_We_will_launch_the_Alexa_mobile_app__which_will_allow_you_to_link_your_favorite_music_services_to_th"));
        root.addView(text);
        return root;
    }
}
