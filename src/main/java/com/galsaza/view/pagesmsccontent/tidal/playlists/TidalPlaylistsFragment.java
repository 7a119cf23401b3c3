/*
 * Shows Tidal's moods from the "moods" category. A tap opens TidalTrackDetailFragment with the
 * playlists of that mood and its name.
 */
package com.galsaza.view.pagesmsccontent.tidal.playlists;

import com.skin.SkinStrings;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.view.pagesmsccontent.tidal.TidalCategoryFragment;
import com.galsaza.view.pagesmsccontent.tidal.browse.TidalTrackDetailFragment;

/**
 * Tidal's playlists by mood: each mood opens its playlists.
 */
public class TidalPlaylistsFragment extends TidalCategoryFragment {

    @Override
    protected String pageTitle() {
        return SkinStrings.getString("tidal_Playlists");
    }

    @Override
    protected void loadEntries() {
        loadCategory("moods");
    }

    @Override
    protected void openEntry(TiDalMainBaseItem item) {
        TidalTrackDetailFragment page = new TidalTrackDetailFragment();
        // The kind is always "playlists"; only the mood's path and name change between taps.
        page.setSource("moods", item.path, "playlists", item.name);
        show(page);
    }
}
