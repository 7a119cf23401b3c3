/*
 * One class serves two levels. With playlist null it lists the user's library playlists as named
 * rows, and a tap opens a new instance with playlist set, which lists and plays that playlist's
 * tracks through TrackListFragment.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.action.rhapsody.RhapsodyUrls;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyIdName;
import com.galsaza.qasplayer.R;

import java.util.List;

/**
 * The user's Napster playlists; a playlist opens its tracks.
 */
public class RhapsodyPlaylistFragment extends TrackListFragment {

    /** the playlist whose tracks are listed, or null for the list of playlists */
    private RhapsodyIdName playlist;

    @Override
    protected void load() {
        // In track mode, title and listUrl are set here instead of through setup, so super.load
        // fetches this playlist's tracks.
        if (playlist != null) {
            title = playlist.name;
            listUrl = RhapsodyUrls.playlistTracks(playlist.id);
            super.load();
            return;
        }
        loadNamed(RhapsodyUrls.libraryPlaylists(), "playlists");
    }

    @Override
    protected void onRowClick(int index) {
        if (playlist != null) {
            super.onRowClick(index);
            return;
        }
        List<AlbumInfo> rows = adapter.getItems();
        if (rows == null || index < 0 || index >= rows.size())
            return;
        // The new page's id and name come from the AlbumInfo row that loadNamed built from the
        // playlist's id and name.
        RhapsodyPlaylistFragment frag = new RhapsodyPlaylistFragment();
        frag.playlist = new RhapsodyIdName();
        frag.playlist.id = rows.get(index).id;
        frag.playlist.name = rows.get(index).title;
        frag.title = frag.playlist.name;
        replaceFragment(getActivity(), R.id.vfrag, frag, true);
    }
}
