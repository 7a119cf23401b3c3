/*
 * Fills the content container with an empty view until a real page replaces it.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Empty page that holds the content container until a menu entry puts a real page there.
 */
public class PlaceholderFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare FrameLayout from the inflater's context, with no layout file and no children.
        return new FrameLayout(inflater.getContext());
    }
}
