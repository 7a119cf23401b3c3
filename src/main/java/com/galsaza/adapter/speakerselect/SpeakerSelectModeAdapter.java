/*
 * Displays the available speaker modes, each row showing text, a background color and an icon
 * taken from its SpeakerSelectModeItem. A tap on a row's layout calls onModeSelected with that
 * row's position. With no listener set, taps are ignored. setItems keeps the caller's list by
 * reference.
 */
package com.galsaza.adapter.speakerselect;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.adapter.SkinnedBaseAdapter;
import com.galsaza.model.easylink.SpeakerSelectModeItem;
import com.galsaza.qasplayer.R;

import java.util.ArrayList;
import java.util.List;

public class SpeakerSelectModeAdapter extends SkinnedBaseAdapter {
    private Context context = null;
    OnModeSelectListener listener;
    private List<SpeakerSelectModeItem> items = new ArrayList<>();

    public SpeakerSelectModeAdapter(Context c) {
        context = c;
    }

    public void setItems(List<SpeakerSelectModeItem> list) {
        items = list;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position instead of the model item, so the index is what callers
        // receive.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        ViewHolder holder = null;
        View convertView = v;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_speaker_select_mode, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.vchdlayout);
            holder.titleText = (TextView) convertView.findViewById(R.id.vtxt);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SpeakerSelectModeItem item = items.get(position);
        holder.titleText.setText(item.strContext);
        // Each item supplies its own background color, so rows can differ, and recycled rows are
        // repainted on every bind.
        holder.itemLayout.setBackgroundColor(item.color_bg);

        // Resolves the item's icon resource and sets its bounds to the drawable's minimum width
        // and height before showing it.
        Drawable drawable = context.getResources().getDrawable(item.id_icon);
        if (drawable != null) {

            // 此处设置图片显示大小
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.iconView.setImageDrawable(drawable);
        }
        // The click is attached to the row layout, so only taps on that layout report the mode;
        // position is the value captured for this bind.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onModeSelected(position);
                }
            }
        });
        return convertView;
    }

    public void setOnModeSelectListener(OnModeSelectListener l) {

        listener = l;

    }

    public interface OnModeSelectListener {
        void onModeSelected(int position);
    }

    /**
     * Caches the row's views in the convertView tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        RelativeLayout itemLayout;
        private TextView titleText;
        private ImageView iconView;
    }
}
