/*
 * Gives FragmentNavigator a fresh, unattached current fragment.
 */
package com.galsaza.view.pagesmsccontent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Resets FragmentNavigator's switch state to its starting empty placeholder, so the next
 * switchFragment hides nothing that is still on screen.
 */
public class PlaceholderState {

    public static void reset(FragmentActivity activity) {
        FragmentNavigator.currentFragment = new Fragment();
    }
}
