package com.galsaza.adapter.qobuz;

import android.content.Context;

import com.galsaza.adapter.tidal.ListRowAdapter;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;

import java.util.List;

/**
 * The tracks of a Qobuz album: a tap plays the track, "more" opens its options.
 */
public class AlbumTrackAdapter extends ListRowAdapter<QobuzBaseItem> {

    public interface OnPlayClickListener {
        void onPlayClick(int position);
    }

    public interface OnMoreClickListener {
        void onMoreClick(int position);
    }

    private OnPlayClickListener playListener;
    private OnMoreClickListener moreListener;

    public AlbumTrackAdapter(Context context) {
        super(context);
    }

    public void setData(List<QobuzBaseItem> data) {
        replaceItems(data);
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        this.playListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreListener = listener;
    }

    @Override
    protected String titleOf(QobuzBaseItem item) {
        return item instanceof NewReleaseDetailTracks ? ((NewReleaseDetailTracks) item).title : item.title;
    }

    @Override
    protected String subtitleOf(QobuzBaseItem item) {
        return item instanceof NewReleaseDetailTracks ? ((NewReleaseDetailTracks) item).performer_name : item.artist;
    }

    @Override
    protected boolean showMore(int position) {
        return true;
    }

    @Override
    protected boolean rowClickable() {
        return true;
    }

    @Override
    protected void onRowClick(int position) {
        if (playListener != null)
            playListener.onPlayClick(position);
    }

    @Override
    protected void onMoreClick(int position) {
        if (moreListener != null)
            moreListener.onMoreClick(position);
    }
}
