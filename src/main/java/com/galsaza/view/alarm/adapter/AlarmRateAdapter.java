/*
 * Shows the weekday rows of the repeat picker, each with its name and a check icon that is visible
 * only when the item's checked flag is non-zero. The list is shared by reference with the
 * fragment. The fragment flips checked flags in place and then calls notifyDataSetChanged, so
 * getView reads the current state.
 */
package com.galsaza.view.alarm.adapter;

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
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.alarm.bean.AlarmRateItem;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class AlarmRateAdapter extends BaseAdapter {

    private Context context;

    List<AlarmRateItem> rateItems = new ArrayList<>();

    public AlarmRateAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list, so flag changes made by the owner are picked up on the next redraw.
     */
    public void setItems(List<AlarmRateItem> items) {
        rateItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rateItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = null;

        ViewHolder holder = null;

        // A recycled row reuses the holder stored in its tag; a new row is inflated and gets a new
        // holder attached.
        if (convertView != null) {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        } else {
            LayoutInflater local = LayoutInflater.from(context);
            v = local.inflate(R.layout.item_frag_alarm_rate, null);

            holder = new ViewHolder();
            holder.textView = (TextView) v.findViewById(R.id.item_rate_text);
            holder.checkIcon = (ImageView) v.findViewById(R.id.item_rate_image);

            v.setTag(holder);
        }

        AlarmRateItem item = rateItems.get(position);

        holder.textView.setText(item.name);

        if(item.checked != 0) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }

        holder.textView.setTextColor(ThemeColors.contentText);

        // The plain icon is set first and then replaced by an accent-tinted copy when tinting
        // succeeds, so a null tint result still leaves an icon showing.
        holder.checkIcon.setImageResource(R.drawable.global_choice_an);

        Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.global_choice_an);
        d = SkinStrings.wrapDrawable(d);
        ColorStateList cr = SkinStrings.createIconColorStateList(ThemeColors.accent, ThemeColors.accent);
        Drawable dl = SkinStrings.tintDrawable(d, cr);

        if (holder.checkIcon != null && dl != null) {
            holder.checkIcon.setImageDrawable(dl);
        }

        return v;

    }

    class ViewHolder{
        public TextView textView;
        public ImageView checkIcon;
    }

}
