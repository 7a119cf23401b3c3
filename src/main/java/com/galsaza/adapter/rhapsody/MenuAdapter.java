package com.galsaza.adapter.rhapsody;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.model.rhapsody.RhapsodyValueItem;
import com.galsaza.qasplayer.R;

import java.util.List;

/**
 * Rows of the Napster "My Music" menu.
 */
public class MenuAdapter extends BaseAdapter {
    private List<RhapsodyValueItem> items;

    public void setItems(List<RhapsodyValueItem> items) {
        this.items = items;
        notifyDataSetChanged();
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rhapsody_menu_item1, parent, false);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(items.get(position).name);
        return convertView;
    }
}
