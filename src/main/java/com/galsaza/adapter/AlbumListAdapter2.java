/*
 * Binds AlbumInfo rows into recycled item_album_list2 views: each bind sets the title, starts a
 * cover load with the skin's default image for loading and failure, and puts a fresh click
 * listener on the more button. Only the more button gets a handler here; it hands the row position
 * and the current list to the select listener.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.model.AlbumInfo;
import com.galsaza.qasplayer.R;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of saved stations: cover, title and a more button that picks the row's station.
 */
public class AlbumListAdapter2 extends SkinnedBaseAdapter {

    /** Told the row whose more button was tapped, and the list. */
    public interface OnItemSelectListener {
        void onItemSelect(int index, List<AlbumInfo> items);
    }

    private final Context context;
    private List<AlbumInfo> items = new ArrayList<>();
    private OnItemSelectListener selectListener;

    public AlbumListAdapter2(Context context) {
        this.context = context;
    }

    public void setItems(List<AlbumInfo> items) {
        // A null list becomes empty so getCount never sees null; a given list is kept by
        // reference, not copied.
        this.items = items == null ? new ArrayList<AlbumInfo>() : items;
        notifyDataSetChanged();
    }

    public List<AlbumInfo> getItems() {
        return items;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow a row when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album_list2, parent, false);
        }
        AlbumInfo info = items.get(position);
        ((TextView) convertView.findViewById(R.id.vtitle)).setText(info.title);
        ImageView icon = (ImageView) convertView.findViewById(R.id.vicon);
        // Built on each bind from the shared default config, so the placeholder follows
        // getDefaultImageRes.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setPlaceHolderResId(getDefaultImageRes())
                .setErrorResId(getDefaultImageRes())
                .build();
        GlideMgtUtil.loadStringRes(context, icon, info.albumArtURI, config, null);
        // Replaced on every bind so a recycled view reports its new position; items is read at tap
        // time.
        convertView.findViewById(R.id.vmore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onItemSelect(position, items);
                }
            }
        });
        return convertView;
    }
}
