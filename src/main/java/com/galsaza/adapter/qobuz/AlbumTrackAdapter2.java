package com.galsaza.adapter.qobuz;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.playlist.PlaylistDetailItem;

import java.util.List;

/**
 * The tracks of a Qobuz playlist: a tap plays the track; "more" (the play-click listener) opens
 * its options. The rows and their clicks are those of an {@link AlbumTrackAdapter}.
 */
public class AlbumTrackAdapter2 extends AlbumTrackAdapter {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface PlayClickListener {
        void onPlayClick(int position);
    }

    public AlbumTrackAdapter2(Context context, Fragment fragment) {
        super(context);
    }

    public void setTracks(List<QobuzBaseItem> tracks) {
        setData(tracks);
    }

    public void setItemClickListener(ItemClickListener listener) {
        setOnPlayClickListener(listener == null ? null : listener::onItemClick);
    }

    public void setPlayClickListener(PlayClickListener listener) {
        setOnMoreClickListener(listener == null ? null : listener::onPlayClick);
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
}
