/*
 * Lists the artists given to setSimilarArtists under the title given to setArtist, and opens a
 * tapped artist in SeeArtistFragment.
 */
package com.galsaza.view.pagesmsccontent.qobuz.seeartist;

import android.widget.ListAdapter;

import com.galsaza.adapter.qobuz.SimilarArtistAdapter;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.artist.SimilarArtistItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * All the artists like a Qobuz artist; a tap opens that artist.
 */
public class SimilarArtistsFragment extends QobuzListFragment {
    private List<QobuzBaseItem> artists = new ArrayList<QobuzBaseItem>();
    private String title = "";

    public void setSimilarArtists(List<QobuzBaseItem> artists) {
        // The list is kept as given; null becomes an empty list.
        this.artists = artists == null ? new ArrayList<QobuzBaseItem>() : artists;
    }

    /** artist is the one they are like; title names the list. */
    public void setArtist(QobuzNewReleasesItem artist, String title) {
        // The artist argument is not stored; only the title is kept, with null turned into an
        // empty string.
        this.title = title == null ? "" : title;
    }

    @Override
    protected String pageTitle() {
        return title;
    }

    @Override
    protected ListAdapter createAdapter() {
        SimilarArtistAdapter adapter = new SimilarArtistAdapter(getActivity(), this);
        adapter.setItems(artists);
        setEmptyVisible(artists.isEmpty());
        return adapter;
    }

    @Override
    protected void openItem(int position) {
        // Rows are cast to SimilarArtistItem, so the list must hold only that type;
        // coverReleaseItem builds the value that SeeArtistFragment.setArtist takes.
        SimilarArtistItem item = (SimilarArtistItem) artists.get(position);
        SeeArtistFragment page = new SeeArtistFragment();
        page.setArtist(item.coverReleaseItem(item));
        show(page);
    }
}
