/*
 * Shows a result list given by its caller instead of reading stored songs, and category decides
 * what a row tap does. An artist or album row opens a filtered page of the phone's songs on top of
 * this one. Category 0, or any other value, falls back to playing the list. setCategory and
 * setAlbumList must run before the page loads.
 */
package com.galsaza.view.pagesmsccontent.mymusic.search;

import com.galsaza.model.AlbumInfo;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.MyMusicFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * All results of one category of a local search: 0 songs (a tap plays them), 1 artists and 2
 * albums (a tap opens that artist's or album's songs).
 */
public class SearchResultFragment extends MyMusicFragment {
    private int category = 0;
    private List<AlbumInfo> results = new ArrayList<AlbumInfo>();

    public void setCategory(int category) {
        this.category = category;
    }

    public void setAlbumList(List<AlbumInfo> list) {
        // A null list is replaced by an empty one, so loadSongs never returns null.
        this.results = list == null ? new ArrayList<AlbumInfo>() : list;
    }

    @Override
    protected List<AlbumInfo> loadSongs() {
        return results;
    }

    @Override
    protected void onSongClick(int position, List<AlbumInfo> albums) {
        if (category == 1) {
            ArtistResultFragment frag = new ArtistResultFragment();
            frag.setArtistName(albums.get(position).artist);
            // true is passed to addFragment along with the new page, which goes into R.id.vfrag.
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        } else if (category == 2) {
            AlbumResultFragment frag = new AlbumResultFragment();
            frag.setAlbumName(albums.get(position).album);
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        } else {
            super.onSongClick(position, albums);
        }
    }
}
