package com.galsaza.adapter.tidal;

import android.content.Context;

import com.galsaza.model.tidal.TiDalTracksBaseItem;

import java.util.List;

/**
 * A Tidal list of albums, playlists or artists (type); a tap opens the row's detail.
 */
public class TidalTrackAdapter extends ListRowAdapter<TiDalTracksBaseItem> {

    public interface TidalTrackAdapterClickListener {
        void onItemClick(int index);
    }

    private final String type;
    private TidalTrackAdapterClickListener listener;

    public TidalTrackAdapter(Context context, String type, int textColor) {
        super(context);
        this.type = type;
        this.textColor = textColor;
    }

    public List<TiDalTracksBaseItem> getData() {
        return items;
    }

    public void setData(List<TiDalTracksBaseItem> data) {
        replaceItems(data);
    }

    public void setOnItemClickListener(TidalTrackAdapterClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected String titleOf(TiDalTracksBaseItem item) {
        return item.title;
    }

    @Override
    protected String subtitleOf(TiDalTracksBaseItem item) {
        return "artists".equals(type) ? "" : item.artist;
    }

    @Override
    protected String imageOf(TiDalTracksBaseItem item) {
        return item.imgUrl;
    }

    @Override
    protected boolean rowClickable() {
        return true;
    }

    @Override
    protected void onRowClick(int position) {
        if (listener != null)
            listener.onItemClick(position);
    }
}
