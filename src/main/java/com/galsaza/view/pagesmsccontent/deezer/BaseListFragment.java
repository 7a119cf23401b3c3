/*
 * Keeps a single PageState, which attachRequest sets according to whether a cached value is at
 * hand. The fromCache argument is not read.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import com.galsaza.model.deezer.DeezerContent;

/**
 * Base of the Deezer pages that show one section of a listing, and report whether it is loading
 * or has loaded (null once loading has failed).
 */
public class BaseListFragment extends BaseFrag {

    public enum PageState {
        LOADING, LOADED
    }

    protected PageState pageState;

    protected void updatePageState(PageState state) {
        pageState = state;
    }

    /** A request has started; cached is what the loader already held for it. */
    protected void attachRequest(DeezerContent cached, boolean fromCache) {
        // A cached value means the page can show at once, so the state is LOADED; null means it
        // must wait, so the state is LOADING.
        updatePageState(cached == null ? PageState.LOADING : PageState.LOADED);
    }
}
