/*
 * Shows one artist's tracks by giving TracksFragment a one-entry tab list, with the artist's name
 * as the title and the given type.
 */
package com.galsaza.view.pagesmsccontent.tidal.browse;

import com.galsaza.model.tidal.TiDalMainBaseItem;

import java.util.Collections;

/**
 * A Tidal artist's tracks (the artist by id, as TracksFragment's first tab loads it).
 */
public class TidalArtistFragment extends TracksFragment {

    public void setItem(TiDalMainBaseItem artist, String type) {
        setTabItems(Collections.singletonList(artist), artist.name, type);
    }
}
