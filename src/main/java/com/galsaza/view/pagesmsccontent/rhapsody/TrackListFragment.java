/*
 * Shows Napster tracks for the selected speaker and starts playback on it. setup picks title and
 * listUrl by mode. onCreateView builds the list once and calls load, which fetches rows through
 * RhapsodyApi; showTracks then turns them into AlbumInfo rows for the adapter. A tap hands
 * PlaybackService the whole row list, the tapped index and a NapsterSourceItem carrying listUrl.
 * Subclasses override load and onRowClick to list other things, reusing loadNamed, showTracks and
 * the same adapter.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.action.rhapsody.AccountManager;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks;
import com.galsaza.action.rhapsody.RhapsodyUrls;
import com.galsaza.adapter.rhapsody.RhapsodyAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyIdName;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.pulltorefresh.library.view.PTRListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of Napster tracks: mode 1 lists the top tracks of the given track's artist, mode 2 the
 * tracks of its album. Tapping a track plays the list from it on the speaker.
 */
public class TrackListFragment extends BaseRhapsodyFragment {

    public static final int MODE_ARTIST = 1;
    public static final int MODE_ALBUM = 2;

    protected int mode;
    protected RhapsodyTrack track;
    protected String title = "";
    /** URL the rows come from, handed to the speaker as the queue's search URL */
    protected String listUrl = "";
    protected RhapsodyAdapter adapter;
    private Button backButton;

    /**
     * Must run before onCreateView, because the title is shown and load reads listUrl only when
     * the view is first built. Any mode other than MODE_ARTIST takes the album branch, and track's
     * artist or album is dereferenced without a check.
     */
    public void setup(int mode, RhapsodyTrack track, Object extra) {
        this.mode = mode;
        this.track = track;
        if (mode == MODE_ARTIST) {
            title = track.artist.name;
            listUrl = RhapsodyUrls.artistTopTracks(track.artist.artistId);
        } else {
            title = track.album.title;
            listUrl = RhapsodyUrls.albumTracks(track.album.albumId);
        }
    }

    /**
     * Returns an empty string when no speaker is selected; it is used as the key for account
     * lookups and list requests.
     */
    protected String uuid() {
        return WAApplication.instance.selectedDevice == null ? "" : WAApplication.instance.selectedDevice.uuid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built once. When the view is requested again, the existing tree with
        // its loaded rows is returned and load is not called again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            rootView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.vtitle)).setText(title == null ? "" : title.toUpperCase());
            backButton = (Button) rootView.findViewById(R.id.vback);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentNavigator.popBackStack(getActivity());
                }
            });
            initPageView(rootView);
            ptrListView = (PTRListView) rootView.findViewById(R.id.vlist);
            adapter = new RhapsodyAdapter();
            ptrListView.setAdapter(adapter);
            ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // the list has a header row, so positions are shifted by one
                    onRowClick(position - 1);
                }
            });
            load();
        }
        return rootView;
    }

    /** Fetches the rows; subclasses list other things. */
    protected void load() {
        RhapsodyApi.fetchTracks(uuid(), listUrl, new RhapsodyCallbacks.ListCallback<RhapsodyTrack>() {
            @Override
            public void onSuccess(List<RhapsodyTrack> list) {
                showTracks(list);
            }

            @Override
            public void onFailure(Throwable error) {
                showEmptyView(rootView, true, null);
            }
        });
    }

    /**
     * Each track becomes an AlbumInfo tagged with openArtist(). An empty list shows the empty view
     * and a non-empty one hides it.
     */
    protected void showTracks(List<RhapsodyTrack> tracks) {
        List<AlbumInfo> rows = new ArrayList<>();
        for (RhapsodyTrack t : tracks)
            rows.add(RhapsodyAlbumInfo.convert(t, openArtist()));
        adapter.setItems(rows);
        showEmptyView(rootView, rows.isEmpty(), null);
    }

    /** Fetches the named items (artists, playlists) listed under {@code key} at {@code url}: a row each, by name and id. */
    protected void loadNamed(String url, String key) {
        // Unlike showTracks, success here never updates the empty view, so an empty result leaves
        // a blank list. The rows carry only a title and an id.
        RhapsodyApi.fetchNamed(uuid(), url, key, new RhapsodyCallbacks.ListCallback<RhapsodyIdName>() {
            @Override
            public void onSuccess(List<RhapsodyIdName> list) {
                List<AlbumInfo> rows = new ArrayList<>();
                for (RhapsodyIdName item : list) {
                    AlbumInfo info = new AlbumInfo();
                    info.title = item.name;
                    info.id = item.id;
                    rows.add(info);
                }
                adapter.setItems(rows);
            }

            @Override
            public void onFailure(Throwable error) {
                showEmptyView(rootView, true, null);
            }
        });
    }

    /**
     * index has already been shifted past the header row. Out-of-range values, such as the -1 from
     * a tap on the header, are ignored. The queue is the full row list plus the tapped index, so
     * tapping index 3 of 10 rows plays from the fourth track onward.
     */
    protected void onRowClick(int index) {
        List<AlbumInfo> rows = adapter.getItems();
        if (rows == null || index < 0 || index >= rows.size())
            return;
        NapsterSourceItem source = new NapsterSourceItem();
        source.Name = title;
        source.Source = openArtist();
        // The username is looked up at each tap, for the speaker selected at that moment.
        source.loginUserName = AccountManager.getInstance().getUserInfo(uuid(), openArtist()).username;
        source.SearchUrl = listUrl;
        PlaybackService.playItems(source, rows, index);
    }
}
