/*
 * Null-safe wrappers over the activity's support FragmentManager. add and replace each build one
 * transaction, optionally push it on the back stack without a name, and commit it. popBack undoes
 * the last pushed transaction.
 */
package com.zentalia.tuneIn.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * Puts the TuneIn pages into the host's container (the fragId each page carries) and goes back.
 */
public class TuneInFragTabUtils {

    /** Adds frag over what the container holds; with addToBackStack, back returns to it. */
    public static void addFrag(FragmentActivity activity, int fragId, Fragment frag, boolean addToBackStack) {
        if (activity == null) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // add keeps the fragments already in the container, which stay underneath frag.
        ft.add(fragId, frag);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        // commitAllowingStateLoss goes through even after the activity has saved its state, where
        // commit would throw. Such a change can be lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    /** Puts frag in place of what the container holds. */
    public static void replaceFrag(FragmentActivity activity, int fragId, Fragment frag, boolean addToBackStack) {
        if (activity == null) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // replace removes every fragment now in the container before adding frag. With
        // addToBackStack, a pop brings them back.
        ft.replace(fragId, frag);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    /** Leaves the page on top, as the back key would. */
    public static void popBack(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        // The pop is queued and runs on a later main-thread pass. With an empty back stack it does
        // nothing.
        activity.getSupportFragmentManager().popBackStack();
    }
}
