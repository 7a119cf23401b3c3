package com.galsaza.adapter.rhapsody;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galsaza.model.AlbumInfo;
import com.galsaza.qasplayer.R;

import java.util.List;

/**
 * Rows of a Napster or Aldi Life listing: cover, title and artist. The mode, set for the service
 * the user opened, picks the placeholder art.
 */
public class RhapsodyAdapter extends BaseAdapter {

    private static boolean rhapsodyMode = true;

    public static void setRhapsodyMode(boolean isRhapsody) {
        rhapsodyMode = isRhapsody;
    }

    private List<AlbumInfo> items;

    public void setItems(List<AlbumInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<AlbumInfo> getItems() {
        return items;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.deezer_item, parent, false);
        AlbumInfo info = items.get(position);
        ((TextView) convertView.findViewById(R.id.deezer_item_title)).setText(info.title);
        ((TextView) convertView.findViewById(R.id.deezer_item_detail)).setText(info.artist);
        convertView.findViewById(R.id.deezer_item_more).setVisibility(View.GONE);
        ImageView image = convertView.findViewById(R.id.deezer_item_image);
        int placeholder = rhapsodyMode ? R.drawable.defaultrahpsodyartwork_002 : R.drawable.global_images_default;
        if (info.albumArtURI != null && info.albumArtURI.length() > 0)
            Glide.with(image).load(info.albumArtURI).placeholder(placeholder).into(image);
        else {
            Glide.with(image).clear(image);
            image.setImageResource(placeholder);
        }
        return convertView;
    }
}
