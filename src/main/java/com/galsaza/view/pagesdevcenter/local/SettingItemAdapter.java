/*
 * Binds a list of SettingActItem to recycled row views. setItems replaces the list and redraws,
 * while getView fills a row's title, description and more mark and attaches a fresh click handler.
 * The tap listener is read when the tap happens, so it may be set before or after the items.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.qasplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the settings list: a title, a description on the right and a "more" mark where the item
 * asks for it. A tap on a row goes to the ItemClickListener with the row's item.
 */
public class SettingItemAdapter extends BaseAdapter {

    /** Told which row was tapped. */
    public interface ItemClickListener {
        void onItemClick(int pos, SettingActItem item);
    }

    private final Context context;
    /**
     * Never null: it starts empty and setItems maps null to an empty list.
     */
    private List<SettingActItem> items = new ArrayList<>();
    private ItemClickListener listener;

    public SettingItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<SettingActItem> items) {
        // The given list is kept, not copied. Later changes to it appear only after the adapter is
        // notified again.
        this.items = items == null ? new ArrayList<SettingActItem>() : items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SettingActItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position serves as its id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views, so every field below is set again for the new item.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_setting_layout, parent, false);
        }
        final SettingActItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.item_setting_text)).setText(item.mTitle);
        ((TextView) convertView.findViewById(R.id.tv_desc1)).setText(item.mDiscription);
        // GONE, not INVISIBLE, so the space of the mark is freed when it is hidden.
        convertView.findViewById(R.id.iv_more).setVisibility(item.moreVisible ? View.VISIBLE : View.GONE);
        // A new handler on each bind, so a recycled row reports its current position and item, not
        // the ones it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any listener has been set is ignored.
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });
        return convertView;
    }
}
