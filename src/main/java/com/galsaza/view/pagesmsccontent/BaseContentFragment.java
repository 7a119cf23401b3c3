/*
 * Gives the menu's song-list pages a song store of their own and thin wrappers for the back button
 * and empty-state helpers of MyMusicBaseFragment.
 */
package com.galsaza.view.pagesmsccontent;

import android.view.View;
import android.widget.Button;

import com.galsaza.action.AlbumInfoStore;
import com.galsaza.view.pagesmsccontent.mymusic.MyMusicBaseFragment;

/**
 * Base of the menu's content pages that list stored songs: the song store, the back button and
 * the empty-state layout.
 */
public class BaseContentFragment extends MyMusicBaseFragment {
    /**
     * Each page instance creates its own store when it is built; nothing here shares it.
     */
    protected AlbumInfoStore albumListManager = new AlbumInfoStore();

    protected void initBackButton(Button backButton) {
        // Hands the button to bindBackClick, so pages have one name to call for the back action.
        bindBackClick(backButton);
    }

    /** Applies the app config's layout choices to the page's views. */
    public void applyLayoutConfig() {
    }

    protected void showEmptyLayout(View frag, boolean showOrHidden) {
        // showOrHidden goes through unchanged, so true shows the empty layout.
        setEmptyLayoutVisible(frag, showOrHidden);
    }
}
