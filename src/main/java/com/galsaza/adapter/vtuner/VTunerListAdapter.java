package com.galsaza.adapter.vtuner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerDirItem;
import com.galsaza.model.vtuner.VTunerStationItem;

import config.ThemeColors;

import java.util.List;

/**
 * Rows of a vTuner directory. A tap goes to the dir listener for every entry; a long tap on a
 * station goes to the station listener.
 */
public class VTunerListAdapter extends BaseAdapter {

    public interface OnStationClickListener {
        void onStationClick(int position, VTunerBaseItem item);
    }

    public interface OnDirClickListener {
        void onDirClick(int position, VTunerBaseItem item);
    }

    private final Context context;
    private List<VTunerBaseItem> items;
    private OnStationClickListener stationListener;
    private OnDirClickListener dirListener;

    public VTunerListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<VTunerBaseItem> items) {
        this.items = items;
    }

    public void setOnStationClickListener(OnStationClickListener listener) {
        this.stationListener = listener;
    }

    public void setOnDirClickListener(OnDirClickListener listener) {
        this.dirListener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setTextColor(ThemeColors.primaryTextColor);
        }
        final VTunerBaseItem item = items.get(position);
        if (item instanceof VTunerDirItem)
            row.setText(((VTunerDirItem) item).Title);
        else if (item instanceof VTunerStationItem)
            row.setText(((VTunerStationItem) item).StationName);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dirListener != null) dirListener.onDirClick(position, item);
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (stationListener == null || !(item instanceof VTunerStationItem)) return false;
                stationListener.onStationClick(position, item);
                return true;
            }
        });
        return row;
    }
}
