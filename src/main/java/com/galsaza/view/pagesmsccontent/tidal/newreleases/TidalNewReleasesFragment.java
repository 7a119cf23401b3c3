/*
 * Shows the What's New page, with its rows taken from the "featured" category. A tap opens
 * TidalTrackDetailFragment on that entry's path, with the kind chosen per entry by kindOf.
 */
package com.galsaza.view.pagesmsccontent.tidal.newreleases;

import com.skin.SkinStrings;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.view.pagesmsccontent.tidal.TidalCategoryFragment;
import com.galsaza.view.pagesmsccontent.tidal.browse.TidalTrackDetailFragment;

/**
 * Tidal's "What's New": the parts of the featured category, each opening its rows.
 */
public class TidalNewReleasesFragment extends TidalCategoryFragment {

    @Override
    protected String pageTitle() {
        return SkinStrings.getString("tidal_What_s_New");
    }

    @Override
    protected void loadEntries() {
        loadCategory("featured");
    }

    @Override
    protected void openEntry(TiDalMainBaseItem item) {
        TidalTrackDetailFragment page = new TidalTrackDetailFragment();
        // Unlike the playlists page, the kind here is not fixed; it is taken from the tapped item.
        page.setSource("featured", item.path, kindOf(item), item.name);
        show(page);
    }
}
