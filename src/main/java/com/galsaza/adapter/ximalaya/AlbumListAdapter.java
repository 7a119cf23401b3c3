/*
 * Feeds a list view with one text row per album track, title over artist, and forwards taps to
 * listeners the screen registers. The screen sets the list with setData and then asks the view to
 * redraw. getView reuses recycled rows and binds fresh click handlers to each one, since a
 * recycled row would otherwise report the position it showed before. Alarm mode can be changed at
 * any time because it is read when a long tap happens, not when a row is bound.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.model.AlbumInfo;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

import java.util.List;

/**
 * Track rows of a Ximalaya album. A tap plays the track; a long tap opens its options, except in
 * alarm mode. While the list scrolls, rows are bound without their artwork.
 */
public class AlbumListAdapter extends BaseAdapter {

    /**
     * Receives the tapped position together with the list the adapter holds at tap time, not just
     * the one item.
     */
    public interface OnItemPlayListener {
        void onItemPlay(int index, List<AlbumInfo> uiData);
    }

    public interface OnItemMoreListener {
        void onItemMore(int index, List<AlbumInfo> uiData);
    }

    private final Context context;
    private List<AlbumInfo> data;
    private boolean alarmMode = false;
    private boolean scrolling = false;
    private OnItemPlayListener playListener;
    private OnItemMoreListener moreListener;

    public AlbumListAdapter(Context context) {
        this.context = context;
    }

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public void setOnItemPlayListener(OnItemPlayListener listener) {
        this.playListener = listener;
    }

    public void setOnItemMoreListener(OnItemMoreListener listener) {
        this.moreListener = listener;
    }

    public List<AlbumInfo> getData() {
        return data;
    }

    /**
     * Only swaps the reference; the view shows the new rows after notifyDataSetChanged. A null
     * list counts as empty, so getCount gives 0.
     */
    public void setData(List<AlbumInfo> data) {
        this.data = data;
    }

    public int getDefaultIconResId() {
        return R.drawable.global_album_default;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every row this adapter makes is a TextView, so a recycled convertView can be cast
        // directly.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            // 12 dp converted to pixels and truncated: at density 2.0 this is 24 px, at 1.5 it is
            // 18 px.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setTextColor(ThemeColors.primaryTextColor);
        }
        AlbumInfo info = data.get(position);
        row.setText(info.title + "\n" + info.artist);
        // Handlers are set on every bind. Each anonymous class captures this position and reads
        // the data field at the moment of the tap.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListener != null) playListener.onItemPlay(position, data);
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long tap unconsumed for the view to handle, so
                // neither alarm mode nor a missing listener opens the options.
                if (alarmMode || moreListener == null) return false;
                moreListener.onItemMore(position, data);
                return true;
            }
        });
        return row;
    }
}
