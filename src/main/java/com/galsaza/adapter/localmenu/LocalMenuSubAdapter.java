/*
 * Displays menu items with the same row layout as the settings rows, restyled as plain entries:
 * the icon is hidden, colors are fixed resources instead of theme values, and the switch serves as
 * a button showing a "more" icon. A switch click passes the row position and that row's MainItem
 * to the OnSubItemActionListener. Taps on the row itself are handled by the host ListView's item
 * click listener, not here.
 */
package com.galsaza.adapter.localmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.galsaza.model.local_music.MainItem;
import com.galsaza.qasplayer.R;

import java.util.ArrayList;
import java.util.List;

public class LocalMenuSubAdapter extends BaseAdapter {
    private Context context = null;
    private List<MainItem> items = new ArrayList<>();

    /* action listener */
    private OnSubItemActionListener listener = null;

    public LocalMenuSubAdapter(Context c) {
        context = c;
    }

    public void setItems(List<MainItem> to) {
        items = to;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        View vConverView = convertView;

        if (vConverView == null) {
            holder = new ItemViewHolder();
            vConverView = LayoutInflater.from(context).inflate(R.layout.item_localmenu_setting, null);
            holder.iconView = (ImageView) vConverView.findViewById(R.id.vicon);
            holder.itemLayout = (RelativeLayout) vConverView.findViewById(R.id.vitem_layout);
            holder.nameText = (TextView) vConverView.findViewById(R.id.vname);
            holder.toggleSwitch = (Switch) vConverView.findViewById(R.id.vonoff);
            vConverView.setTag(holder);
        } else {
            holder = (ItemViewHolder) vConverView.getTag();
        }
        // Colors come from fixed resources on every bind, so these rows ignore ThemeColors.
        holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
        holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.content_bg));
        // Hidden on every bind, so a recycled row never shows an icon.
        holder.iconView.setVisibility(View.GONE);

        final MainItem item = items.get(position);

        holder.nameText.setText(item.Name);

        // The switch's background is replaced with the icon_local_more_n drawable, so it looks
        // like a "more" button.
        holder.toggleSwitch.setBackgroundResource(R.drawable.icon_local_more_n);
        holder.toggleSwitch.setOnClickListener(new View.OnClickListener() {
            /* onclick */
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The item is captured when the row is bound, so the callback reports the
                    // object shown at that moment even if the list changes later.
                    listener.onItemAction(position, item);
                }
            }
        });
        return vConverView;
    }

    public void setOnItemClickListener(OnSubItemActionListener l) {
        listener = l;
    }

    public interface OnSubItemActionListener {
        void onItemAction(int position, MainItem items);
    }

    class ItemViewHolder {
        RelativeLayout itemLayout = null;
        public ImageView iconView = null;
        public TextView nameText = null;
        public Switch toggleSwitch = null;
    }
}
