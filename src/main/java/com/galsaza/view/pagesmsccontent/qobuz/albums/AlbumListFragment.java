/*
 * Lists the albums and playlists handed in before display and opens each in its own detail page.
 * setReleaseInfo and setAlbums must be called before the view is first built, because
 * createAdapter reads albums only then. openItem decides by type: playlists go to
 * PlaylistDetailFragment, new-release items go to NewReleaseDetailFragment, and any other item
 * does nothing.
 */
package com.galsaza.view.pagesmsccontent.qobuz.albums;

import android.widget.ListAdapter;

import com.galsaza.adapter.qobuz.AlbumGridAdapter;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzListFragment;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.NewReleaseDetailFragment;
import com.galsaza.view.pagesmsccontent.qobuz.playlistdetail.PlaylistDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A full list of Qobuz albums (or playlists); a tap opens the album's or playlist's page.
 */
public class AlbumListFragment extends QobuzListFragment {
    private String title = "";
    private List<QobuzBaseItem> albums = new ArrayList<QobuzBaseItem>();

    /** release is the album the list was reached from; title names the list. */
    public void setReleaseInfo(QobuzNewReleasesItem release, String title) {
        // release is not kept; only the title is stored, with null turned into an empty string so
        // pageTitle never returns null.
        this.title = title == null ? "" : title;
    }

    public void setAlbums(List<QobuzBaseItem> albums) {
        // The list is kept as given, not copied; null becomes an empty list, so createAdapter and
        // openItem always have a list.
        this.albums = albums == null ? new ArrayList<QobuzBaseItem>() : albums;
    }

    @Override
    protected String pageTitle() {
        return title;
    }

    @Override
    protected ListAdapter createAdapter() {
        AlbumGridAdapter adapter = new AlbumGridAdapter(getActivity(), this);
        adapter.setData(albums);
        // Shows the empty text when there is nothing to list.
        setEmptyVisible(albums.isEmpty());
        return adapter;
    }

    @Override
    protected void openItem(int position) {
        QobuzBaseItem item = albums.get(position);
        // Items of any other type are ignored when tapped.
        if (item instanceof QobuzPlaylistItem) {
            PlaylistDetailFragment page = new PlaylistDetailFragment();
            page.setPlaylist((QobuzPlaylistItem) item, false);
            show(page);
        } else if (item instanceof QobuzNewReleasesItem) {
            NewReleaseDetailFragment page = new NewReleaseDetailFragment();
            page.setNewRelease((QobuzNewReleasesItem) item);
            show(page);
        }
    }
}
