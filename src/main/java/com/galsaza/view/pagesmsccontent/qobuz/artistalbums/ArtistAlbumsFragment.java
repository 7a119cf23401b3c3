/*
 * Shows an artist's albums, given through setAlbums and titled with the name from setArtist, and
 * opens a tapped album as a new-release detail page. Both setters must run before the view is
 * first built.
 */
package com.galsaza.view.pagesmsccontent.qobuz.artistalbums;

import android.widget.ListAdapter;

import com.galsaza.adapter.qobuz.QobuzAlbumAdapter;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzListFragment;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.NewReleaseDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * All of a Qobuz artist's albums; a tap opens the album.
 */
public class ArtistAlbumsFragment extends QobuzListFragment {
    private List<QobuzBaseItem> albums = new ArrayList<QobuzBaseItem>();
    /**
     * Starts as an empty item, so pageTitle can read artist_name even without setArtist.
     */
    private QobuzNewReleasesItem artist = new QobuzNewReleasesItem();

    public void setAlbums(List<QobuzBaseItem> albums) {
        this.albums = albums == null ? new ArrayList<QobuzBaseItem>() : albums;
    }

    public void setArtist(QobuzNewReleasesItem artist) {
        // A null argument keeps the current artist.
        if (artist != null)
            this.artist = artist;
    }

    @Override
    protected String pageTitle() {
        return artist.artist_name;
    }

    @Override
    protected ListAdapter createAdapter() {
        QobuzAlbumAdapter adapter = new QobuzAlbumAdapter(getActivity());
        adapter.setItems(albums);
        setEmptyVisible(albums.isEmpty());
        return adapter;
    }

    @Override
    protected void openItem(int position) {
        // Every row is cast to ArtistAlbumTracks, so the list must hold only that type;
        // coverReleaseItem turns the row into the item NewReleaseDetailFragment takes.
        ArtistAlbumTracks album = (ArtistAlbumTracks) albums.get(position);
        NewReleaseDetailFragment page = new NewReleaseDetailFragment();
        page.setNewRelease(album.coverReleaseItem(album));
        show(page);
    }
}
