/*
 * Adds null-safe clearing helpers to FragmentNavigator for replacing top-level pages.
 * removeAllFragments drops only fragments in the content container, and resetState returns the
 * navigator's switch state to a fresh placeholder.
 */
package com.galsaza.view.pagesmsccontent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galsaza.qasplayer.R;

/**
 * FragmentNavigator under the name most pages use, with the helpers that clear the content
 * container before a new top-level page replaces it.
 */
public class FragmentUtils extends FragmentNavigator {

    public static void clearBackStack(FragmentActivity activity) {
        // A null activity makes the call do nothing.
        if (activity == null)
            return;
        clearAllFragments(activity);
    }

    /**
     * Removes every fragment that sits in the content container (R.id.vfrag); the pages of the
     * host's pager stay.
     */
    public static void removeAllFragments(FragmentActivity activity) {
        if (activity == null)
            return;
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        for (Fragment f : fm.getFragments()) {
            // Matches on container id, so fragments hosted elsewhere, such as pager pages, are
            // left in place.
            if (f != null && f.getId() == R.id.vfrag) {
                trans.remove(f);
            }
        }
        // Allows state loss so that clearing still works after the activity has saved its state;
        // the removals may then be missing from the restored state.
        trans.commitAllowingStateLoss();
    }

    public static void resetState() {
        // Called with null because no activity is needed to reset the navigator's current
        // fragment.
        PlaceholderState.reset(null);
    }
}
