package com.galsaza.adapter.qobuz;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galsaza.adapter.tidal.ListRowAdapter;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.artist.SimilarArtistItem;

import java.util.List;

/**
 * Artists like the one shown (SimilarArtistItem); its AdapterView handles the taps.
 */
public class SimilarArtistAdapter extends ListRowAdapter<QobuzBaseItem> {

    public SimilarArtistAdapter(Context context, Fragment fragment) {
        super(context);
    }

    public void setItems(List<QobuzBaseItem> list) {
        replaceItems(list);
    }

    @Override
    protected String titleOf(QobuzBaseItem item) {
        return item instanceof SimilarArtistItem ? ((SimilarArtistItem) item).name : item.title;
    }

    @Override
    protected String imageOf(QobuzBaseItem item) {
        return item instanceof SimilarArtistItem ? ((SimilarArtistItem) item).image_large : item.albumArtURI;
    }
}
