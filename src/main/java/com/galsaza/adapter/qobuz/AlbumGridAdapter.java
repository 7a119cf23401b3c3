package com.galsaza.adapter.qobuz;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galsaza.adapter.tidal.ListRowAdapter;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

import java.util.List;

/**
 * Qobuz albums (QobuzNewReleasesItem) or playlists (QobuzPlaylistItem) in a grid; its
 * AdapterView handles the taps.
 */
public class AlbumGridAdapter extends ListRowAdapter<QobuzBaseItem> {

    public AlbumGridAdapter(Context context, Fragment fragment) {
        super(context);
    }

    public void setData(List<QobuzBaseItem> data) {
        replaceItems(data);
    }

    @Override
    protected String titleOf(QobuzBaseItem item) {
        if (item instanceof QobuzPlaylistItem)
            return ((QobuzPlaylistItem) item).name;
        return item instanceof QobuzNewReleasesItem ? ((QobuzNewReleasesItem) item).title : item.title;
    }

    @Override
    protected String subtitleOf(QobuzBaseItem item) {
        if (item instanceof QobuzPlaylistItem)
            return ((QobuzPlaylistItem) item).owner_name;
        return item instanceof QobuzNewReleasesItem ? ((QobuzNewReleasesItem) item).artist_name : item.artist;
    }

    @Override
    protected String imageOf(QobuzBaseItem item) {
        return item instanceof QobuzNewReleasesItem ? ((QobuzNewReleasesItem) item).image_large : item.albumArtURI;
    }
}
