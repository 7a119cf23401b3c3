/*
 * Shows the Discovery page, with its rows taken from the "discovery" category. Tapping a row opens
 * a TiDalDiscoveryFragment built around that one item.
 */
package com.galsaza.view.pagesmsccontent.tidal.discovery;

import com.skin.SkinStrings;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.view.pagesmsccontent.tidal.TidalCategoryFragment;

import java.util.Collections;

/**
 * TIDAL Discovery: the parts of the discovery category, each opening its tracks.
 */
public class TidalDiscoveryFragment extends TidalCategoryFragment {

    @Override
    protected String pageTitle() {
        return SkinStrings.getString("tidal_TIDAL_Discovery");
    }

    @Override
    protected void loadEntries() {
        loadCategory("discovery");
    }

    @Override
    protected void openEntry(TiDalMainBaseItem item) {
        TiDalDiscoveryFragment page = new TiDalDiscoveryFragment();
        // The new page gets a list holding only the tapped item, plus that item's name and the
        // fixed "tracks" kind.
        page.setData(Collections.singletonList(item), item.name, "tracks");
        show(page);
    }
}
