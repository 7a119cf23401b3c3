/*
 * Builds a list of the alarm music sources from MusicSourceConfig. On a tap it starts
 * AlarmMusicSelectActivity with that source's name and pops itself off the back stack. It keeps no
 * state beyond the list built in onCreateView.
 */
package com.galsaza.view.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.model.local_music.MusicSourceConfig;
import com.galsaza.qasplayer.R;
import com.galsaza.view.alarm.adapter.AlarmMusicAdapter;
import com.galsaza.view.alarm.bean.AlarmMusicItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;

/**
 * The music sources an alarm can play from; tapping one opens AlarmMusicSelectActivity on that
 * source, which hands the picked album back to the alarm page.
 */
public class AlarmMusicFragment extends AlarmFragmentBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_alarm_music, null);
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(SkinStrings.getString("alarm_Music"));
        Button back = (Button) rootView.findViewById(R.id.vback);
        back.setOnClickListener(v -> FragmentNavigator.popBackStack(getActivity()));
        // INVISIBLE keeps the button's space in the header while hiding it.
        rootView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);

        // Copied into a final list so the click lambda can index the rows by position.
        final ArrayList<AlarmMusicItem> items = new ArrayList<>(MusicSourceConfig.getAlarmSourceItems(getActivity()));
        ListView listView = (ListView) rootView.findViewById(R.id.alarm_listview);
        listView.setAdapter(new AlarmMusicAdapter(getActivity(), items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getActivity(), AlarmMusicSelectActivity.class);
            // The source name travels under the key "MusicSourceType", and the receiving activity
            // must read that key.
            intent.putExtra("MusicSourceType", items.get(position).getSource());
            startActivity(intent);
            // The music picked there comes back to the alarm picker under this page.
            FragmentNavigator.popBackStack(getActivity());
        });
        initPageView(rootView);
        return rootView;
    }
}
