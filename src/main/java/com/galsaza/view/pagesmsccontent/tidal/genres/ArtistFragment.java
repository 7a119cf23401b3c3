/*
 * Shows one Tidal genre as a short menu of content kinds. setItem must supply the genre before the
 * page loads, because both the title and the rows are read from it. The rows are built here from
 * the genre's flags, not fetched.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.view.pagesmsccontent.tidal.TidalCategoryFragment;
import com.galsaza.view.pagesmsccontent.tidal.browse.TidalTrackDetailFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Tidal genre: the kinds of content it has (tracks, albums, playlists), each opening its rows.
 */
public class ArtistFragment extends TidalCategoryFragment {
    /**
     * Starts as an empty item, so no read hits null before setItem runs.
     */
    private TiDalMainBaseItem genre = new TiDalMainBaseItem();

    public void setItem(TiDalMainBaseItem genre) {
        this.genre = genre;
    }

    @Override
    protected String pageTitle() {
        return genre.name;
    }

    /**
     * Only name and path are filled; openEntry later branches on the path.
     */
    private static TiDalMainBaseItem kind(String name, String path) {
        TiDalMainBaseItem item = new TiDalMainBaseItem();
        item.name = name;
        item.path = path;
        return item;
    }

    @Override
    protected void loadEntries() {
        List<TiDalMainBaseItem> kinds = new ArrayList<TiDalMainBaseItem>();
        // The flags are checked in a fixed order, so the rows always appear as Tracks, Albums,
        // Playlists. A genre with no flag set shows an empty list.
        if (genre.hasTracks)
            kinds.add(kind("Tracks", "tracks"));
        if (genre.hasAlbums)
            kinds.add(kind("Albums", "albums"));
        if (genre.hasPlaylists)
            kinds.add(kind("Playlists", "playlists"));
        showEntries(kinds);
    }

    @Override
    protected void openEntry(TiDalMainBaseItem item) {
        // Tracks get a page that is handed the genre itself. Any other kind goes to the detail
        // page with the genre's path and the kind's path, such as "albums".
        if (item.path.equals("tracks")) {
            GenresTracksFragment page = new GenresTracksFragment();
            page.setItems(Collections.singletonList(genre), genre.name, "tracks");
            show(page);
        } else {
            TidalTrackDetailFragment page = new TidalTrackDetailFragment();
            page.setSource("genres", genre.path, item.path, genre.name);
            show(page);
        }
    }
}
