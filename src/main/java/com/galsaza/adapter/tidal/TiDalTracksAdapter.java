package com.galsaza.adapter.tidal;

import android.content.Context;

import com.galsaza.model.tidal.TiDalTracksBaseItem;

import java.util.List;

/**
 * Tidal's track lists: a tap plays from the row, "more" opens the options for the list. In
 * alarm mode there are no options; while the list refreshes, taps are ignored.
 */
public class TiDalTracksAdapter extends ListRowAdapter<TiDalTracksBaseItem> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnTracksSelectedListener {
        void onTracksSelected(int position, List<TiDalTracksBaseItem> tracks);
    }

    private OnItemClickListener itemClickListener;
    private OnTracksSelectedListener tracksSelectedListener;
    private boolean showOptions = false;
    private boolean alarmMode = false;
    private boolean refreshing = false;

    /** textColor is the rows' text colour. */
    public TiDalTracksAdapter(Context context, int textColor) {
        super(context);
        this.textColor = textColor;
    }

    public List<TiDalTracksBaseItem> getTracks() {
        return items;
    }

    public void setTracks(List<TiDalTracksBaseItem> tracks) {
        replaceItems(tracks);
    }

    public void setShowOptions(boolean showOptions) {
        this.showOptions = showOptions;
    }

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnTracksSelectedListener(OnTracksSelectedListener listener) {
        this.tracksSelectedListener = listener;
    }

    @Override
    protected String titleOf(TiDalTracksBaseItem item) {
        return item.title;
    }

    @Override
    protected String subtitleOf(TiDalTracksBaseItem item) {
        return item.artist;
    }

    @Override
    protected String imageOf(TiDalTracksBaseItem item) {
        return item.imgUrl;
    }

    @Override
    protected boolean showMore(int position) {
        return showOptions && !alarmMode;
    }

    @Override
    protected boolean rowClickable() {
        return true;
    }

    @Override
    protected void onRowClick(int position) {
        if (!refreshing && itemClickListener != null)
            itemClickListener.onItemClick(position);
    }

    @Override
    protected void onMoreClick(int position) {
        if (tracksSelectedListener != null)
            tracksSelectedListener.onTracksSelected(position, items);
    }
}
