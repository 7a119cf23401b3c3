/*
 * Static helpers that run support FragmentManager transactions for a FragmentActivity: replacing,
 * adding, showing, hiding and switching fragments in a container, popping or clearing the back
 * stack, and theming a pull-to-refresh view. Most helpers return silently when the activity,
 * manager or transaction is null. Switching keeps one static currentFragment shared by every
 * caller, so a switchFragment call from any activity hides whatever fragment the previous switch
 * showed.
 */
package com.galsaza.view.pagesmsccontent;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

public class FragmentNavigator {
    /**
     * Starts as a fresh Fragment that was never added to any manager; the first switchFragment
     * call hides it and then overwrites it with the fragment it shows.
     */
    static Fragment currentFragment = new Fragment();

    public static void replaceFragment(FragmentActivity activity, int replacedId,
                                       Fragment currentFragment, boolean addToBackStack) {
        if (activity == null)
            return;

        FragmentManager fgManager = activity.getSupportFragmentManager();

        if (fgManager == null)
            return;

        FragmentTransaction trans = fgManager.beginTransaction();

        if (trans == null)
            return;

        // replace removes the fragments already in the container before adding this one, unlike
        // addFragment, which stacks the new one on top.
        trans.replace(replacedId, currentFragment);

        if (addToBackStack) {
            // A null name records the transaction without a tag, so the next popBackStack reverses
            // it as the most recent entry.
            trans.addToBackStack((String) null);
        }

        // Unlike commit, this does not throw when the activity has already saved its state; the
        // change may then be lost on restore.
        trans.commitAllowingStateLoss();
    }

    public static void addFragment(FragmentActivity activity, int replacedId,
                                   Fragment currentFragment, boolean addToBackStack) {
        if (activity == null)
            return;

        FragmentManager fgManager = activity.getSupportFragmentManager();

        if (fgManager == null)
            return;

        FragmentTransaction trans = fgManager.beginTransaction();

        if (trans == null)
            return;

        trans.add(replacedId, currentFragment);

        if (addToBackStack) {
            trans.addToBackStack((String) null);
        }

        trans.commitAllowingStateLoss();
    }

    public static void popBackStack(FragmentActivity activity) {
        if (activity == null)
            return;

        if (activity.getSupportFragmentManager() == null)
            return;

        activity.getSupportFragmentManager().popBackStack();
    }

    /**
     * static synchronized locks the class, so two callers clearing at once run one after the
     * other.
     */
    public static synchronized void clearAllFragments(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null)
            return;
        // popBackStackImmediate runs the pop synchronously, so the count drops by one on each
        // pass; an exception ends the loop with whatever entries remain.
        while (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            try {
                fragmentManager.popBackStackImmediate();
            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
        }
        // The second loop retries with the other pop call for any entries the first loop left
        // behind, once per remaining entry, and stops on the first exception in the same way.
        for (int remaining = fragmentManager.getBackStackEntryCount(); remaining > 0; remaining--) {
            try {
                fragmentManager.popBackStack();
            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
        }
    }

    public static void placeholderInit() {

    }

    public static void placeholderAttach(FragmentActivity activity, Fragment fragment) {

    }

    public static void placeholderDetach(FragmentActivity activity) {

    }


    public static void resetFragments(FragmentActivity activity) {
        PlaceholderState.reset(activity);
    }

    public static void applyRefreshStyle(View view) {
        if (view == null)
            return;
        // Only views that contain a child with id refresh_view are themed, and that child is cast
        // to PullToRefreshLayout, so it must be one.
        View refreshView = view.findViewById(R.id.refresh_view);
        if (refreshView != null) {
            PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) refreshView;
            final int background = ThemeColors.backgroundColor;
            final int textColor = ThemeColors.textColor;
            pullToRefreshLayout.setLoadStateTextViewColor(textColor);
            pullToRefreshLayout.setRefreshStateTextViewColor(textColor);
            pullToRefreshLayout.setLoadmoreViewBackground(new ColorDrawable(background));
            pullToRefreshLayout.setRefreshingViewBackground(new ColorDrawable(background));
            // Asks for a new layout pass after the refresh and load-more backgrounds change.
            pullToRefreshLayout.requestLayout();

        }
    }

    // Hides the current fragment and shows the given one, adding it to the container first if needed.
    public static void switchFragment(FragmentActivity activity, Fragment fragment, int replaceId) {
        if (fragment == null)
            return;
        if (activity == null) {
            return;
        }
        // Switching to the fragment that is already current does nothing, which also keeps it from
        // hiding itself.
        if (fragment == currentFragment) {
            return;
        }
        FragmentManager fgManager = activity.getSupportFragmentManager();

        if (fgManager == null)
            return;

        FragmentTransaction trans = fgManager.beginTransaction();

        if (trans == null)
            return;

        trans.hide(currentFragment);
        // The static field is updated before commit, so it names the new fragment even though the
        // transaction runs later.
        currentFragment = fragment;
        if (fragment.isAdded()) {
            // Plain commit is used here, which throws IllegalStateException if called after the
            // activity saved its state, unlike the other helpers.
            trans.show(fragment).commit();
        } else {
            trans.add(replaceId, fragment).show(fragment).commit();
        }
    }


    /**
     * Back from a page: the same as popBackStack.
     */
    public static void goBack(FragmentActivity activity) {
        popBackStack(activity);
    }

    /**
     * Adds the fragment to the container (if it is not there yet) and shows it.
     */
    public static void showFragment(FragmentActivity activity, int containerId, Fragment fragment,
                                    boolean addToBackStack) {
        if (activity == null || fragment == null)
            return;
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        // Adding a fragment that is already added throws, so an existing one is only shown again.
        if (!fragment.isAdded()) {
            trans.add(containerId, fragment);
        }
        trans.show(fragment);
        if (addToBackStack) {
            trans.addToBackStack((String) null);
        }
        trans.commitAllowingStateLoss();
    }

    public static void hideFragment(FragmentActivity activity, Fragment fragment) {
        if (activity == null || fragment == null)
            return;
        activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
    }
}
