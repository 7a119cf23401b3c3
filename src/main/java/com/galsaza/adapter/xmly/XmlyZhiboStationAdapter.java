/*
 * Feeds a list view with live radio rows, station name over program name, and reports taps to one
 * listener. Every item in the list must be an XmlyNewZhiboStationItemInfo, because getView casts
 * each one. Rows are recycled TextViews whose click handler is set anew on each bind, so a reused
 * row reports its current position.
 */
package com.galsaza.adapter.xmly;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

import java.util.List;

/**
 * Rows of Ximalaya live radios: station name and current program. type is the radio kind shown
 * (1 national, 2 provincial, 3 network).
 */
public class XmlyZhiboStationAdapter extends BaseAdapter {

    /**
     * Given the tapped position and the list the adapter holds at tap time.
     */
    public interface OnItemClickListener {
        void onItemClick(int i, List<XmlyNewBaseItem> dataList);
    }

    private final Context context;
    private List<XmlyNewBaseItem> data;
    private int type = 1;
    private boolean scrolled = false;
    private OnItemClickListener listener;

    public XmlyZhiboStationAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only swaps the reference; a redraw needs notifyDataSetChanged. A null list shows no rows.
     */
    public void setData(List<XmlyNewBaseItem> data) {
        this.data = data;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }

    public int getDefaultImageResId() {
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
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            // 12 dp truncated to pixels, e.g. 24 px at density 2.0.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setTextColor(ThemeColors.primaryTextColor);
        }
        // Throws ClassCastException if the list holds any other kind of XmlyNewBaseItem.
        XmlyNewZhiboStationItemInfo item = (XmlyNewZhiboStationItemInfo) data.get(position);
        row.setText(item.radio_name + "\n" + item.program_name);
        // A tap with no listener set does nothing.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(position, data);
            }
        });
        return row;
    }
}
