/*
 * Lists alarm music choices, each row with a title and, on some rows, a subtitle naming the
 * source: preset content, shared home music, or music otherwise. A row shows the subtitle only
 * when it is the first item carrying that row's song id, so later rows with a repeated song id
 * show the title alone. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.galsaza.view.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.alarm.bean.AlarmMusicItem;
import config.ThemeColors;

import java.util.ArrayList;

public class AlarmMusicAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AlarmMusicItem> items = new ArrayList<>();
    private ArrayList<Integer> ids = new ArrayList<Integer>();

    public AlarmMusicAdapter(Context mContext, ArrayList<AlarmMusicItem> data){
        this.context = mContext;
        // The passed list is kept by reference, so changes to it appear after
        // notifyDataSetChanged.
        this.items = data;
    }

    class ViewHolder{
        TextView titleView;
        ImageView iconView;
        TextView subtitleView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int postion) {
        return items.get(postion);
    }

    @Override
    public long getItemId(int postion) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if(convertView == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.alarm_choose_music_item, null);
            holder.titleView = (TextView) view.findViewById(R.id.tv_name);
            holder.iconView = (ImageView) view.findViewById(R.id.iv_choose_ble);
            holder.subtitleView = (TextView) view.findViewById(R.id.subtitle);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // get Item
        AlarmMusicItem item = items.get(postion);
        // fill
        holder.titleView.setText(item.getTitle());

        final int songId = getSongIdAt(postion);
        // indexOfSongId returns the first match. For example, song ids [4, 7, 4] give subtitles on
        // rows 0 and 1 but not on row 2.
        if(postion == indexOfSongId(songId)){
            holder.subtitleView.setVisibility(View.VISIBLE);

            // Sources are compared ignoring case; any source other than the two named ones gets
            // the generic music label.
            if (item.getSource().equalsIgnoreCase("PresetSongs")) {
                holder.subtitleView.setText(SkinStrings.getString("alarm_Preset_Content"));
            } else if(item.getSource().equalsIgnoreCase("UPnPServer")){
                holder.subtitleView.setText(SkinStrings.getString("mymusic_Home_Music_Share"));
            } else {
                holder.subtitleView.setText(SkinStrings.getString("alarm_Music"));
            }
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
        // set color
        holder.titleView.setTextColor(ThemeColors.contentText);
        holder.subtitleView.setTextColor(ThemeColors.contentText);
        holder.subtitleView.setBackgroundColor(WAApplication.appResources.getColor(R.color.percent_40_white));
        return view;
    }
    int getSongIdAt(int position) {
        return items.get(position).getSongId();
    }
    /**
     * Linear scan that returns the first index with the id, or -1 when no item has it.
     */
    int indexOfSongId(int selectedId) {
        for(int i=0 ; i<items.size() ; i++) {
            int id = items.get(i).getSongId();
            if( id == selectedId )
                return i;
        }
        return -1;
    }
}
