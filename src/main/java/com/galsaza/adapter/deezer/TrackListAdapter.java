/*
 * Track list using DeezerBaseAdapter's binding; the fragment is not stored, and setItems forwards
 * to setData, refreshing the view.
 */
package com.galsaza.adapter.deezer;

import androidx.fragment.app.Fragment;

import com.galsaza.model.deezer.DeezerContent;

import java.util.List;

/**
 * Tracks of a Deezer listing.
 */
public class TrackListAdapter extends DeezerBaseAdapter<DeezerContent> {

    public TrackListAdapter(Fragment fragment) {
    }

    public void setItems(List<DeezerContent> items) {
        setData(items);
    }
}
