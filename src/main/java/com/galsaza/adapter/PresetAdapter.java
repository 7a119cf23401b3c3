/*
 * Shows preset key mappings as numbered rows in a swipe-menu list, with swiping turned off for
 * every row. setItems replaces the list and asks the list to redraw, and getCount treats a null
 * list as empty. Each bind writes the 1-based slot number and, for Spotify entries, a source
 * label. It then shows either an empty-slot message with the empty icon, or the display form of
 * the preset name with the filled icon. Both icons are tinted through SkinStrings with the theme
 * text colors, and row views are inflated once and reused via a ViewHolder tag.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.swipemenulistview.BaseSwipeListAdapter;

import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.dlg.DialogTextUtils;

import config.AppConfig;

import config.ThemeColors;
import org.teleal.cling.support.playqueue.callback.keymapping.KeyMappingItem;

import java.util.ArrayList;
import java.util.List;

public class PresetAdapter extends BaseSwipeListAdapter {

    Context   context;
    /**
     * Starts as an empty list so getCount and getView work before setItems is called; setItems may
     * later store null here, which getCount reports as zero rows.
     */
    List<KeyMappingItem> items = new ArrayList<>();
    /**
     * Icon for slots that have neither a name nor a picture URL; iconRes below is used for filled
     * slots.
     */
    private int emptyIconRes =
            R.drawable.devicemanage_devicecontents_001_an_c;
    private int iconRes = R.drawable.devicemanage_devicecontents_003_an_c;

    public PresetAdapter(Context context) {
        this.context = context;
    }

    public List<KeyMappingItem> getItems() {
        return items;
    }

    public void setItems(List<KeyMappingItem> items) {
        this.items = items;
        // Makes the list re-query getCount and rebind its visible rows from the new data.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the KeyMappingItem; callers use getItems().get(position) for
        // the data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnPresetClickListener {
        void onItemClick(int position, List<KeyMappingItem> items);
    }

    @Override
    public boolean isSwipeEnabled(int position) {
        // Returns false for every position, so the swipe menu inherited from BaseSwipeListAdapter
        // never opens on these rows.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_key_preset_view_new, null);
            viewHolder.icon = (ImageView) view.findViewById(R.id.vpreset_img);
            viewHolder.secondaryIcon = (ImageView) view
                    .findViewById(R.id.vpreset_img1);
            viewHolder.index = (TextView) view
                    .findViewById(R.id.vpreset_index);
            viewHolder.name = (TextView) view
                    .findViewById(R.id.vpreset_name);
            viewHolder.number = (TextView)view.findViewById(R.id.tv_num);
            viewHolder.sourceName = (TextView)view.findViewById(R.id.vsource_name);
            viewHolder.itemView = view;
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        KeyMappingItem item = items.get(position);
        // Positions are 0-based while the shown slot numbers are 1-based: position 0 shows "1" and
        // position 5 shows "6", in both the index and the number views.
        int num = position + 1;
        String numStr = num + "";
        viewHolder.number.setText(num + "");
        viewHolder.index.setText(numStr);
        viewHolder.index.setTextColor(ThemeColors.textColor);
        viewHolder.name.setTextColor(ThemeColors.subTextColor);
        // The source label view is null-checked before use. It is shown only when the source
        // string contains "SPOTIFY" (case-sensitive) and is hidden otherwise, so a recycled row
        // drops a label left over from another preset.
        if (viewHolder.sourceName != null ){
            if (item.source.contains("SPOTIFY")){
                viewHolder.sourceName.setTextColor(ThemeColors.subTextColor);
                viewHolder.sourceName.setVisibility(View.VISIBLE);
                viewHolder.sourceName.setText(SkinStrings.getString("Spotify"));
            } else {
                viewHolder.sourceName.setVisibility(View.GONE);
            }
        }
        // A slot counts as empty only when the trimmed name is blank and picUrl is null or blank.
        // A preset with a picture URL but a blank name therefore takes the filled branch.
        if (item.name.trim().length() == 0
                && (item.picUrl==null||item.picUrl.trim().length() == 0)) {
            viewHolder.name.setText(SkinStrings.getString("preset_Content_is_empty"));
            viewHolder.icon.setImageResource(emptyIconRes);
            viewHolder.number.setTextColor(ThemeColors.textColor);
            Drawable source = WAApplication.instance.getResources().getDrawable(emptyIconRes);
            Drawable drawable = SkinStrings.wrapDrawable(source);
            // The empty icon is wrapped and tinted with a color list built from the text color and
            // the sub-text color.
            ColorStateList drawable2 = SkinStrings.createColorStateList(ThemeColors.textColor, ThemeColors.subTextColor);
            drawable = SkinStrings.tintDrawable(drawable, drawable2);
            viewHolder.icon.setImageDrawable(drawable);
            viewHolder.number.setTextColor(ThemeColors.textColor);
        } else {
            // In filled rows the number is painted in the background color, while empty rows paint
            // it in the text color.
            viewHolder.number.setTextColor(ThemeColors.backgroundColor);
            bindName(item.name, viewHolder);
            if (AppConfig.useAltPresetIcon){
                // Filled slots use iconRes, wrapped and tinted in the same way as the empty-slot
                // icon.
                Drawable source = WAApplication.instance.getResources().getDrawable(iconRes);
                Drawable drawable = SkinStrings.wrapDrawable(source);
                ColorStateList drawable2 = SkinStrings.createColorStateList(ThemeColors.textColor, ThemeColors.subTextColor);
                drawable = SkinStrings.tintDrawable(drawable, drawable2);
                viewHolder.icon.setImageDrawable(drawable);
            } else {
                Drawable source = WAApplication.instance.getResources().getDrawable(iconRes);
                Drawable drawable = SkinStrings.wrapDrawable(source);
                ColorStateList drawable2 = SkinStrings.createColorStateList(ThemeColors.textColor, ThemeColors.subTextColor);
                drawable = SkinStrings.tintDrawable(drawable, drawable2);
                viewHolder.icon.setImageDrawable(drawable);
            }
        }
        return view;
    }

    private void bindName(String nameIn, ViewHolder viewHolder) {
        // The stored name is passed through DialogTextUtils.toDisplayText before it is shown; the
        // item's name field itself is not changed.
        String txt = DialogTextUtils.toDisplayText(nameIn);
        viewHolder.name.setText(txt);
    }

    /**
     * Cached child views of one inflated row, stored as that row's tag.
     */
    class ViewHolder {
        ImageView icon;
        ImageView secondaryIcon;
        TextView  index, name, number, sourceName;
        View itemView;
    }

}
