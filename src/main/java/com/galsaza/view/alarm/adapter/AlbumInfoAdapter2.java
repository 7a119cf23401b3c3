/*
 * Lists AlbumInfo entries using the same row layout as the repeat picker. Each row shows the
 * title, or an empty-content label when the title is empty, plus a check icon that appears only
 * when iMoreStatus is non-zero. setAlbums keeps the given list and redraws at once. Rows are
 * recycled through a ViewHolder in the view tag.
 */
package com.galsaza.view.alarm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.model.AlbumInfo;
import com.galsaza.qasplayer.R;
import com.galsaza.view.dlg.DialogTextUtils;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class AlbumInfoAdapter2 extends BaseAdapter {
    private Context context;
    List<AlbumInfo> albums = new ArrayList<>();

    public AlbumInfoAdapter2(Context context) {
        this.context = context;
    }

    public void setAlbums(List<AlbumInfo> items) {
        albums = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the AlbumInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v;
        if(convertView != null) {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        } else {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_frag_alarm_rate, null);
            holder.titleView = (TextView) v.findViewById(R.id.item_rate_text);
            holder.moreIcon = (ImageView) v.findViewById(R.id.item_rate_image);
            v.setTag(holder);
        }

        AlbumInfo info = albums.get(position);
        // TextUtils.isEmpty treats null and empty titles alike, so both show the empty-content
        // label. Other titles go through DialogTextUtils.formatText.
        if (TextUtils.isEmpty(info.title)) {
            holder.titleView.setText(SkinStrings.getString("preset_Content_is_empty"));
        } else {
            holder.titleView.setText(DialogTextUtils.formatText(info.title));
        }
        holder.titleView.setTextColor(ThemeColors.contentText);
        // more Status
        if(info.iMoreStatus == 0){
            holder.moreIcon.setVisibility(View.GONE);
        } else {
            holder.moreIcon.setImageResource(R.drawable.global_choice_an);
            holder.moreIcon.setVisibility(View.VISIBLE);
        }
        return v;
    }

    class ViewHolder {
        public TextView titleView;
        public ImageView moreIcon;
    }
}
