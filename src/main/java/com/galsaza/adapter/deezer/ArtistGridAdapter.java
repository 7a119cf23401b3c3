/*
 * Artist grid using DeezerBaseAdapter's binding; the fragment is not stored, and setItems just
 * calls setData, which refreshes the view.
 */
package com.galsaza.adapter.deezer;

import androidx.fragment.app.Fragment;

import com.galsaza.model.deezer.DeezerContent;

import java.util.List;

/**
 * Artists, shown in a grid.
 */
public class ArtistGridAdapter extends DeezerBaseAdapter<DeezerContent> {

    public ArtistGridAdapter(Fragment fragment) {
    }

    public void setItems(List<DeezerContent> items) {
        setData(items);
    }
}
