/*
 * Feeds a list view with one row per MediaInfo2, showing the item's title and an icon that reports
 * taps to a registered listener. Rows are inflated once and then reused through a ViewHolder kept
 * as the view's tag, and every bind reapplies the ThemeColors background and text color. The
 * deletable flag is fixed at construction and decides whether the icon shows a drawable. Taps made
 * while no listener is set are ignored, because the listener is read only when the click happens.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.model.MediaInfo2;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    /**
     * Held by reference as passed in; getItems hands back this same list, and getCount and getView
     * read it on every call.
     */
    List<MediaInfo2> items;

    private boolean deletable;

    public  boolean isDeletable() {
		return deletable;
	}

	Context context;

    public HistoryAdapter(Context context, List<MediaInfo2> items, boolean deletable) {
        this.context = context;
        this.items = items;
        this.deletable = deletable;
    }

    public List<MediaInfo2> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the MediaInfo2; callers that need the data use
        // getItems().get(position).
        return position;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }


    OnHistoryClickListener listener;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so one is inflated and its child
        // views are cached in a ViewHolder tag; otherwise the tag is reused and findViewById is
        // not repeated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_menu_history, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.vtitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HistoryAdapter.ViewHolder) convertView.getTag();
        }

        MediaInfo2 item = items.get(position);
        // The icon drawable is shown only when deletable is false; when true it is cleared
        // explicitly.
        if (!deletable) {
            viewHolder.icon.setImageResource(R.drawable.select_icon_search_del_history);
		} else {
			viewHolder.icon.setImageDrawable(null);
		}
        viewHolder.title.setText(item.title);
        convertView.setBackgroundColor(ThemeColors.backgroundColor);
        viewHolder.title.setTextColor(ThemeColors.textColor);

        // A new click listener is set on each bind and captures this bind's position, so a
        // recycled view reports the row it now shows rather than the one it was built for.
        viewHolder.icon.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(listener!=null){
                    listener.onItemClick(position,items);
                }
            }

        });

        return convertView;
    }



    class ViewHolder {
        public ImageView icon;
        public TextView title;
    }

    public void setListener(OnHistoryClickListener listener) {
        this.listener = listener;
    }

    public interface OnHistoryClickListener {
        void onItemClick(int position, List<MediaInfo2> items);
    }
}
