/*
 * Lists two fixed entries, playlists and favourite albums, and opens a TidalTrackDetailFragment
 * for the chosen one under the logged-in user's path.
 */
package com.galsaza.view.pagesmsccontent.tidal.browse;

import com.skin.SkinStrings;
import com.galsaza.action.tidal.TidalDataManager;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.tidal.TidalCategoryFragment;
import com.galsaza.view.pagesmsccontent.tidal.TidalHomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own Tidal music: their playlists and favourite albums. TidalHomeFragment loads
 * both lists into playlistTracks and albumTracks.
 */
public class TidalMyMusicFragment extends TidalCategoryFragment {
    /**
     * Static, so every instance shares these lists. They stay null until filled, and loadEntries
     * checks for null to decide whether to call initDeezerOptions.
     */
    public static List<TiDalTracksBaseItem> playlistTracks = null;
    public static List<TiDalTracksBaseItem> albumTracks = null;

    @Override
    protected String pageTitle() {
        return SkinStrings.getString("tidal_My_Music");
    }

    private static TiDalMainBaseItem entry(String name, String path, List<TiDalTracksBaseItem> rows) {
        TiDalMainBaseItem item = new TiDalMainBaseItem();
        // With a list present, its size is appended, for example "Albums (12)"; with null the bare
        // name is used.
        item.name = rows == null ? name : name + " (" + rows.size() + ")";
        item.path = path;
        return item;
    }

    @Override
    protected void loadEntries() {
        // initDeezerOptions is called when either list is missing, and the entries are built right
        // after it. A count therefore appears only if the lists are filled by that point.
        if (playlistTracks == null || albumTracks == null)
            TidalHomeFragment.initDeezerOptions();
        List<TiDalMainBaseItem> items = new ArrayList<TiDalMainBaseItem>();
        items.add(entry(SkinStrings.getString("tidal_Playlists"), "playlists", playlistTracks));
        items.add(entry("Albums", "albums", albumTracks));
        showEntries(items);
    }

    @Override
    protected void openEntry(TiDalMainBaseItem item) {
        String userId = TidalDataManager.getInstance().getUserInfo().userId;
        TidalTrackDetailFragment page = new TidalTrackDetailFragment();
        // The choice goes by path, not name, because the name may carry a count. Albums are read
        // from the user's favorites path.
        if (item.path.equals("playlists"))
            page.setSource("users", userId, "playlists", item.name);
        else
            page.setSource("users", userId + "/favorites", "albums", item.name);
        show(page);
    }
}
