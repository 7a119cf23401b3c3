package com.galsaza.adapter.qobuz;

import android.content.Context;

import com.galsaza.adapter.tidal.ListRowAdapter;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumTracks;

import java.util.List;

/**
 * An artist's Qobuz albums (ArtistAlbumTracks); its AdapterView handles the taps.
 */
public class QobuzAlbumAdapter extends ListRowAdapter<QobuzBaseItem> {

    public QobuzAlbumAdapter(Context context) {
        super(context);
    }

    public void setItems(List<QobuzBaseItem> list) {
        replaceItems(list);
    }

    @Override
    protected String titleOf(QobuzBaseItem item) {
        return item instanceof ArtistAlbumTracks ? ((ArtistAlbumTracks) item).title : item.title;
    }

    @Override
    protected String imageOf(QobuzBaseItem item) {
        return item instanceof ArtistAlbumTracks ? ((ArtistAlbumTracks) item).image_large : item.albumArtURI;
    }
}
