/*
 * Binds IndexedItem entries to menu rows that show an icon, a title and a count line. The icon
 * comes from the item's position field, used as a drawable resource id, then wrapped and tinted
 * with the theme icon color through SkinStrings. The count line shows the item's depth field
 * followed by a singular or plural localized label. Rows are recycled through a ViewHolder kept as
 * the view's tag.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.model.IndexedItem;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

import java.util.List;

public class MusicMenuAdapter extends BaseAdapter {

    List<IndexedItem> items;
    Context context;

    public MusicMenuAdapter(Context context, List<IndexedItem> items) {
        this.context = context;
        this.items = items;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the IndexedItem; the data itself is reached through
        // getItems().
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_menu_music, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.vtitle);
            viewHolder.songCount = (TextView) convertView
                    .findViewById(R.id.vsongs);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MusicMenuAdapter.ViewHolder) convertView.getTag();
        }
        viewHolder.title.setTextColor(ThemeColors.textColor);
        IndexedItem item = items.get(position);
        // item.position is passed as a resource id rather than used as a list index, so it must
        // name a drawable resource, or getDrawable throws Resources.NotFoundException.
        Drawable drawable = context.getResources().getDrawable(
                item.position);
        drawable = SkinStrings.wrapDrawable(drawable);
        // The icon color is passed for both arguments, so the resulting tint list carries only
        // that one color.
        ColorStateList drawable2 = SkinStrings.createColorStateList(ThemeColors.iconColor, ThemeColors.iconColor);
        drawable = SkinStrings.tintDrawable(drawable, drawable2);
        // When the tinted drawable is null, the icon is left untouched, so a recycled row keeps
        // whatever image it showed before.
        if (drawable != null)
            viewHolder.icon.setImageDrawable(drawable);
        viewHolder.title.setText(item.title);
        // Both 0 and 1 take the singular key: depth 1 gives "1 " plus the mymusic__Song string,
        // depth 0 gives "0 " plus the same string, and depth 5 takes the plural mymusic__Songs
        // string.
        if (item.depth <= 1)
            viewHolder.songCount.setText(item.depth + " "
                    + SkinStrings.getString("mymusic__Song"));
        else {
            viewHolder.songCount.setText(item.depth + " "
                    + SkinStrings.getString("mymusic__Songs"));
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView icon;
        public TextView title, songCount;
    }

    public List<IndexedItem> getItems() {
        return items;
    }
}
