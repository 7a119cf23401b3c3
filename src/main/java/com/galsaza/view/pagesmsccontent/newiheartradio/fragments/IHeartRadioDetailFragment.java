/*
 * Shows one entry as a single playlist group labelled with the entry's title. The group is built
 * once, when the view is first created, so setEntry must run before that. Without an entry the
 * list is empty.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.adapter.iheartradio.PlaylistGroupAdapter;
import com.galsaza.model.newiheartradio.model.IHeartRadioEntry;
import com.galsaza.model.newiheartradio.model.PlaylistGroup;
import com.galsaza.qasplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A Perfect For entry opened from its list: the entry shown as a labelled playlist group.
 */
public class IHeartRadioDetailFragment extends IHeartRadioBaseFragment {
    private View pageView;
    private IHeartRadioEntry entry;

    public void setEntry(IHeartRadioEntry entry) {
        this.entry = entry;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (pageView == null) {
            pageView = inflater.inflate(R.layout.frag_niheartradio_listview, null);
            // listView is a field of the base fragment, so assigning it lets the base code work on
            // this list.
            listView = (PTRListView) pageView.findViewById(R.id.vlist);
            PlaylistGroupAdapter adapter = new PlaylistGroupAdapter(this);
            List<PlaylistGroup> groups = new ArrayList<>();
            if (entry != null) {
                PlaylistGroup group = new PlaylistGroup();
                group.label = entry.title;
                // The group holds just this entry under its own title.
                group.items.add(entry);
                groups.add(group);
            }
            // An empty groups list is still set, so a page without an entry shows an empty list
            // rather than none.
            adapter.setItems(groups);
            listView.setAdapter(adapter);
        }
        return pageView;
    }
}
