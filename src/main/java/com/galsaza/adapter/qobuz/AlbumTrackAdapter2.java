package com.galsaza.adapter.qobuz;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galsaza.adapter.tidal.ListRowAdapter;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.playlist.PlaylistDetailItem;

import java.util.List;

/**
 * The tracks of a Qobuz playlist: a tap plays the track; "more" (the play-click listener) opens
 * its options.
 */
public class AlbumTrackAdapter2 extends ListRowAdapter<QobuzBaseItem> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface PlayClickListener {
        void onPlayClick(int position);
    }

    private ItemClickListener itemClickListener;
    private PlayClickListener playClickListener;

    public AlbumTrackAdapter2(Context context, Fragment fragment) {
        super(context);
    }

    public void setTracks(List<QobuzBaseItem> tracks) {
        replaceItems(tracks);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setPlayClickListener(PlayClickListener listener) {
        this.playClickListener = listener;
    }

    @Override
    protected String titleOf(QobuzBaseItem item) {
        return item instanceof PlaylistDetailItem ? ((PlaylistDetailItem) item).title : item.title;
    }

    @Override
    protected String subtitleOf(QobuzBaseItem item) {
        return item instanceof PlaylistDetailItem ? ((PlaylistDetailItem) item).performer_name : item.artist;
    }

    @Override
    protected String imageOf(QobuzBaseItem item) {
        return item instanceof PlaylistDetailItem ? ((PlaylistDetailItem) item).album_image_small : "";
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
        if (itemClickListener != null)
            itemClickListener.onItemClick(position);
    }

    @Override
    protected void onMoreClick(int position) {
        if (playClickListener != null)
            playClickListener.onPlayClick(position);
    }
}
