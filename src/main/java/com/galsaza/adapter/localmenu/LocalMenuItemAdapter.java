/*
 * Displays settings items as rows with an icon, a name and an on/off switch, colored from
 * ThemeColors each time a row is bound. A switch click passes the row position and the whole item
 * list to the ItemActionListener. The adapter only reads item.bOpen when binding and never writes
 * it, so the model changes only if the listener updates it. The switch track is reskinned on
 * Lollipop and later.
 */
package com.galsaza.adapter.localmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.local_music.MainItem;
import com.galsaza.qasplayer.R;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

public class LocalMenuItemAdapter extends BaseAdapter {
    private Context context = null;
    private List<MainItem> items = new ArrayList<>();
    private Resources resources = null;

    /* action listener */
    private ItemActionListener listener = null;
    /**
     * Read once in the constructor, so the track tint keeps the base color that was current when
     * the adapter was created, while the other colors are read on every bind.
     */
    int skinMode;

    public LocalMenuItemAdapter(Context c) {
        context = c;
        resources = WAApplication.instance.getResources();
        skinMode = ThemeColors.baseColor;
    }

    /**
     * @Description set menu items
     */
    public void setItems(List<MainItem> to) {
        // Keeps the caller's list by reference; getItems returns that same list.
        items = to;
    }

    public List<MainItem> getItems() {
        return items;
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
            holder.itemLayout = (RelativeLayout) vConverView.findViewById(R.id.vitem_layout);
            holder.iconView = (ImageView) vConverView.findViewById(R.id.vicon);
            holder.nameText = (TextView) vConverView.findViewById(R.id.vname);
            holder.toggleSwitch = (Switch) vConverView.findViewById(R.id.vonoff);
            vConverView.setTag(holder);
        } else {
            holder = (ItemViewHolder) vConverView.getTag();
        }

        MainItem item = items.get(position);

        // On Lollipop and later, the skin's global_switch_track drawable is tinted with a state
        // list built from themeColor and skinMode. The tint is skipped when no list comes back,
        // and the track is replaced only when a drawable exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (holder.toggleSwitch != null) {
                Drawable d = SkinStrings.loadDrawable(WAApplication.instance, 0, "global_switch_track");
                ColorStateList csl = SkinStrings.createColorStateList(ThemeColors.themeColor, skinMode);
                if (csl != null) {
                    d = SkinStrings.tintDrawable(d, csl);
                }
                if (d != null) {
                    holder.toggleSwitch.setTrackDrawable(d);
                }
            }
        }
        holder.iconView.setVisibility(View.VISIBLE);
        holder.nameText.setText(item.Name);

        // Keys 22, 28, 30 and 19 keep their icon's own colors; every other key falls through to
        // the tinted branch below.
        if (item.Key == 22) {
            holder.iconView.setBackground(context.getResources().getDrawable(item.icon_ID));
        } else if (item.Key == 28) {
            holder.iconView.setBackground(context.getResources().getDrawable(item.icon_ID));
        } else if (item.Key == 30) {
            holder.iconView.setBackground(context.getResources().getDrawable(item.icon_ID));
        } else if (item.Key == 19) {
            holder.iconView.setBackground(context.getResources().getDrawable(item.icon_ID));
        } else {
            // The icon is recolored with the theme text color, and the background is set only if
            // tinting returns a drawable.
            Drawable dTemp = SkinStrings.tintDrawableColor(WAApplication.instance, context.getResources().getDrawable(item.icon_ID), ThemeColors.textColor);
            if (dTemp != null)
                holder.iconView.setBackground(dTemp);
        }

        holder.nameText.setTextColor(ThemeColors.textColor);
        holder.itemLayout.setBackgroundColor(ThemeColors.bgColor);
        // The switch state is set from the model before the click listener is attached; because
        // this is a click listener and not a checked-change listener, setChecked during binding
        // triggers no callback.
        holder.toggleSwitch.setChecked(item.bOpen);

        holder.toggleSwitch.setOnClickListener(new View.OnClickListener() {
            /* onclick */
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Uses the position captured for this bind and the list as it is when the
                    // click happens.
                    listener.onItemAction(position, items);
                }
            }
        });
        return vConverView;
    }

    public void setOnItemActionListener(ItemActionListener l) {
        listener = l;
    }

    public interface ItemActionListener {
        void onItemAction(int idx, List<MainItem> items);
    }

    class ItemViewHolder {
        public RelativeLayout itemLayout = null;
        public ImageView iconView = null;
        public TextView nameText = null;
        public Switch toggleSwitch = null;
    }
}
