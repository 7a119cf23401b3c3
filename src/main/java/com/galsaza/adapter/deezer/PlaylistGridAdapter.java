/*
 * Playlist grid using DeezerBaseAdapter's binding; the fragment is not stored, and setItems
 * forwards to setData, which also refreshes the view.
 */
package com.galsaza.adapter.deezer;

import androidx.fragment.app.Fragment;

import com.galsaza.model.deezer.DeezerContent;

import java.util.List;

/**
 * Deezer playlists, shown in a grid.
 */
public class PlaylistGridAdapter extends DeezerBaseAdapter<DeezerContent> {

    public PlaylistGridAdapter(Fragment fragment) {
    }

    public void setItems(List<DeezerContent> items) {
        setData(items);
    }
}
