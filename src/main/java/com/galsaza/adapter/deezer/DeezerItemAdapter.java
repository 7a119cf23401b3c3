/*
 * Search-result section using DeezerBaseAdapter's binding unchanged; the fragment argument is not
 * stored.
 */
package com.galsaza.adapter.deezer;

import androidx.fragment.app.Fragment;

import com.galsaza.model.deezer.DeezerContent;

/**
 * One section of Deezer search results.
 */
public class DeezerItemAdapter extends DeezerBaseAdapter<DeezerContent> {

    public DeezerItemAdapter(Fragment fragment) {
    }
}
