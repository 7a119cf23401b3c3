/*
 * Shows TIDAL Rising, with its rows taken from the "rising" category. A tap opens
 * TidalWhatsNewTracksFragment on that single entry.
 */
package com.galsaza.view.pagesmsccontent.tidal.whatsnew;

import com.skin.SkinStrings;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.view.pagesmsccontent.tidal.TidalCategoryFragment;

import java.util.Collections;

/**
 * TIDAL Rising: the parts of the rising category, each opening its tracks.
 */
public class TidalRisingFragment extends TidalCategoryFragment {

    @Override
    protected String pageTitle() {
        return SkinStrings.getString("tidal_TIDAL_Rising");
    }

    @Override
    protected void loadEntries() {
        loadCategory("rising");
    }

    @Override
    protected void openEntry(TiDalMainBaseItem item) {
        TidalWhatsNewTracksFragment page = new TidalWhatsNewTracksFragment();
        // The page gets a list holding just the tapped item, its name and the fixed "tracks" kind,
        // the same shape the Discovery page uses.
        page.setTabItems(Collections.singletonList(item), item.name, "tracks");
        show(page);
    }
}
