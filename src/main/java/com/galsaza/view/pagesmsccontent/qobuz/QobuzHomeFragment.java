/*
 * Shows five fixed rows and, on a tap, fetches the matching Qobuz list and opens it in an
 * AlbumListFragment. The first three rows map by position to the FEATURED keys passed to
 * loadFeatured, the fourth to the user's playlists and the fifth to favourite albums. LABELS and
 * FEATURED must therefore stay in the same order. A wait dialog covers the fetch, and both
 * callbacks post their view work through uiHandler.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.skin.SkinStrings;
import com.galsaza.action.qobuz.QobuzAccountAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.qobuz.albums.AlbumListFragment;

import java.util.Arrays;
import java.util.List;

/**
 * Qobuz's home, once the speaker is signed in: the featured album lists, the user's playlists
 * and favourite albums. A tap loads the list and opens it.
 */
public class QobuzHomeFragment extends QobuzListFragment {
    /**
     * Row order matters because openItem chooses the request from the position, not from the
     * label.
     */
    private static final List<String> LABELS = Arrays.asList("New Releases", "Best Sellers", "Editor's Picks",
            "Playlists", "Favorites");
    /**
     * Keys for the first three rows, in the same order as LABELS; any position from this list's
     * size upward is not a featured list.
     */
    private static final List<String> FEATURED = Arrays.asList("new-releases", "best-sellers", "editor-picks");

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment,
     * normally the main thread, so posted runnables run there.
     */
    private final Handler uiHandler = new Handler();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the bottom player footer once the page's activity is ready.
        BottomPlayPagerFragment.setFooterVisible(false);
    }

    @Override
    protected String pageTitle() {
        return SkinStrings.getString("qobuz_Qobuz");
    }

    @Override
    protected ListAdapter createAdapter() {
        return new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, LABELS);
    }

    @Override
    protected void openItem(final int position) {
        final String title = LABELS.get(position);
        QobuzAccountAction.QobuzActionCallback callback = new QobuzAccountAction.QobuzActionCallback() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> list) {
                // Each SearchAlbumsItem is replaced in place by what coverReleaseItem builds from
                // it; other items stay as they are. This runs on the callback's thread, before the
                // post.
                for (int i = 0; i < list.size(); i++)
                    if (list.get(i) instanceof SearchAlbumsItem)
                        list.set(i, ((SearchAlbumsItem) list.get(i)).coverReleaseItem((SearchAlbumsItem) list.get(i)));
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is hidden before the attach check, so it is cleared even if
                        // the page has gone; the new page is built only while the fragment is
                        // attached.
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        if (getActivity() == null)
                            return;
                        AlbumListFragment page = new AlbumListFragment();
                        // No release is passed; the tapped row's label becomes the list's title.
                        page.setReleaseInfo(null, title);
                        page.setAlbums(list);
                        show(page);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error, int status) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        WAApplication.instance.showToastDuration(getActivity(), true,
                                SkinStrings.getString("qobuz_No_Results"), Gravity.CENTER);
                    }
                });
            }
        };
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("qobuz_Loading____"));
        // Positions 0 to 2 load featured lists, 3 loads playlists, and 4 or higher loads favourite
        // albums. For example, Playlists is position 3, which equals FEATURED.size(), so
        // getUserPlaylists runs.
        if (position < FEATURED.size())
            QobuzAccountAction.loadFeatured(FEATURED.get(position), callback);
        else if (position == FEATURED.size())
            QobuzAccountAction.getUserPlaylists(false, callback);
        else
            QobuzAccountAction.getFavorites("albums", callback);
    }
}
