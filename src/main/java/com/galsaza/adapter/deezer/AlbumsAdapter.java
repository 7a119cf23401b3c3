/*
 * Album grid using DeezerBaseAdapter's binding unchanged; the fragment argument is not stored.
 */
package com.galsaza.adapter.deezer;

import androidx.fragment.app.Fragment;

import com.galsaza.model.deezer.DeezerContent;

/**
 * Albums of an artist, shown in a grid.
 */
public class AlbumsAdapter extends DeezerBaseAdapter<DeezerContent> {

    public AlbumsAdapter(Fragment fragment) {
    }
}
