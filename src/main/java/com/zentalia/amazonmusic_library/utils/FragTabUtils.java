/*
 * Runs one fragment transaction on the activity's support FragmentManager to show a Prime screen
 * in the container with id framid, either stacked over the current screen or in its place.
 */
package com.zentalia.amazonmusic_library.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * Puts the Prime screens into the host's container.
 */
public class FragTabUtils {

    /** Adds frag over what the container holds; with addToBackStack, back returns to it. */
    public static void addFrag(FragmentActivity activity, int framid, Fragment frag, boolean addToBackStack) {
        // A null activity or the unset id -1 drops the call without any message, so the screen
        // simply does not appear.
        if (activity == null || framid == -1) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(framid, frag);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        // Unlike commit(), this does not throw when the activity has already saved its state; the
        // change may then be lost when the activity is restored.
        ft.commitAllowingStateLoss();
    }

    /** Puts frag in place of what the container holds. */
    public static void replaceFrag(FragmentActivity activity, int framid, Fragment frag, boolean addToBackStack) {
        if (activity == null || framid == -1) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(framid, frag);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }
}
