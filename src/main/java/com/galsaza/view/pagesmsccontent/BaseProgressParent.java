/*
 * Supplies song-option page defaults: the feature is on, the page is always ready, and the view
 * and theme hooks do nothing. isContentReady combines the attachment check with isReady, so a
 * subclass that overrides isReady also changes when its views count as usable.
 */
package com.galsaza.view.pagesmsccontent;

import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of ProgressFragment: a song-options fragment that observes app-wide observables and offers
 * the page hooks (ready state, shown, view lookup, theme) its subclasses fill in.
 */
public abstract class BaseProgressParent extends AbstractSongOptionsFragment implements Observer {
    /** The page's own content view, set by subclasses that inflate one. */
    protected View contentView;

    /**
     * Song options are on by default; pages without them override this with false.
     */
    @Override
    public boolean isFeatureEnabled() {
        return true;
    }

    public boolean isReady() {
        // Always true here, so isContentReady depends only on the fragment being attached unless a
        // subclass overrides this.
        return true;
    }

    /** True while the fragment is attached and ready for its views to be used. */
    public boolean isContentReady() {
        return getActivity() != null && isReady();
    }

    public void onPageShown() {
    }

    public void getListView() {
    }

    public void getGridView() {
    }

    public void refreshTheme() {
    }

    @Override
    public void update(Observable observable, Object data) {
    }
}
