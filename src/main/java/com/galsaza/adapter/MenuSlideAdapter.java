/*
 * Builds the rows of a slide-out menu list from a list of MenuSlideItem, picking a row layout for
 * each item by its slideGroup: content rows, input-mode switch rows, or separator rows. Callers
 * pass the list with setItems, mark a row with setSelectedPosition and register an
 * ItemClickListener. getView then binds the icon, the title and click forwarding, and styles
 * content rows by whether they sit at the selected position. Switch-mode rows ignore the selection
 * and are styled from the current and cloud-play modes of the DlnaMedium held by
 * MenuSlideNotifier.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.dlna.DlnaMedium;
import com.galsaza.model.menuslide.MenuSlideNotifier;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

import java.util.List;

public class MenuSlideAdapter extends BaseAdapter {
    /**
     * Null until setItems is called, and getCount reports no rows while it is null. setItems does
     * not call notifyDataSetChanged, so a new list shows only once the list redraws or the caller
     * notifies it.
     */
    List<MenuSlideItem> items;
    /**
     * The value -1 matches no row, so every content row takes the unselected styling until
     * setSelectedPosition is called. Switch-mode and separator rows never read this field.
     */
    int selectedPosition = -1; // 选中的位置
    /**
     * Read when a click happens, not when a row is bound, so it can be set or replaced after rows
     * exist. A null value makes clicks do nothing.
     */
    ItemClickListener itemClickListener;

    /**
     * Used to inflate row layouts and to resolve the text colors.
     */
    Context context;

    public MenuSlideAdapter(Context ctx) {
        context = ctx;
    }

    public void setItems(List<MenuSlideItem> items) {
        this.items = items;
    }

    /**
     * Receives the adapter position and the item that were bound to the clicked content or
     * switch-mode row.
     */
    public interface ItemClickListener {
        void onItemClick(int position, MenuSlideItem item);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per EnumSlideGroup constant, so the list recycles a row only into
        // a row of the same group, and the holder in its tag matches the layout. Coming-soon rows
        // share the separator layout but keep their own type.
        return MenuSlideItem.EnumSlideGroup.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list, a null item and a null group all fall back to the separator type. The
        // result is always an ordinal, so it stays below getViewTypeCount.
        if (items == null || items.size() == 0) {
            return MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP.ordinal();
        }

        MenuSlideItem item = items.get(position);
        if (item == null) {
            return MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP.ordinal();
        }

        if (item.slideGroup == null) {
            return MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP.ordinal();
        }
        return item.slideGroup.ordinal();
    }

    @Override
    public boolean isEnabled(int position) {
        if (items == null) {
            return super.isEnabled(position);
        }

        MenuSlideItem item = items.get(position);
        // Separator rows cannot be clicked or selected in the list. Every other group defers to
        // BaseAdapter, which enables them.
        if (item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP) {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MenuSlideItem item = items.get(position);
        if (item == null) {
            return null;
        }

        // Coming-soon rows go through the same separator layout and binding as separator rows.
        if (item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP) {
            return getContentView(item, position, convertView, parent);
        } else if (item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP) {
            return getSwitchModeView(item, position, convertView, parent);
        } else if (item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP) {
            return getSeparatorView(item, position, convertView, parent);
        } else if (item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_PLM_COMING_SOON) {
            return getSeparatorView(item, position, convertView, parent);
        }

        return null;
    }

    /**
     * The null checks let separator holders, whose views are never looked up, pass through without
     * binding anything.
     */
    private void bindIconAndTitle(MenuSlideViewHolder holder, MenuSlideItem item) {
        if (holder.icon != null) {
            holder.icon.setImageResource(item.iconID);
        }
        if (holder.title != null) {
            holder.title.setText(item.title);
        }

    }

    /**
     * A new listener is attached on every bind and replaces the one from the row's previous use,
     * so a recycled row reports its current position and item.
     */
    private void bindItemClick(final int position, final MenuSlideItem item, MenuSlideViewHolder holder) {
        if (holder == null) {
            return;
        }
        if (holder.container == null) {
            return;
        }
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, item);
                }
            }
        });
    }

    /**
     * Inflates item_menu_slide on first use and keeps its views in a holder stored as the view
     * tag; recycled views reuse that holder. Both branches below set the icon, the text color and
     * the background, so no styling from a previous row survives recycling.
     */
    private View getContentView(MenuSlideItem item, final int position, View convertView, ViewGroup parent) {
        MenuSlideViewHolder holder;
        View retView = convertView;
        if (retView == null) {
            holder = new MenuSlideViewHolder();
            retView = LayoutInflater.from(context).inflate(R.layout.item_menu_slide, null);
            holder.icon = (ImageView)retView.findViewById(R.id.vicon);
            holder.title = (TextView)retView.findViewById(R.id.vtitle);
            holder.container = (RelativeLayout)retView.findViewById(R.id.vlayout);
            retView.setTag(holder);
        } else {
            holder = (MenuSlideViewHolder)retView.getTag();
        }
        // Order matters here: bindIconAndTitle first sets item.iconID, and the branches below then
        // replace that icon.
        bindItemClick(position, item, holder);
        bindIconAndTitle(holder, item);

        // Example: with selectedPosition 3, only the row at position 3 gets the tinted
        // icon_menu_choosed background and the menu_choosed text color. With -1, no row is
        // highlighted.
        if (selectedPosition == position) {
            final String strType = item.type;
            final int iconId = getIconForType(item);
            // item.type must be non-null here and in getIconForType, because equals is called on
            // it. The two types tested here set the icon by resource id, while every other type
            // loads the drawable for the mapped id.
            if(strType.equals("spotify") || strType.equals("deezer")){
                holder.icon.setImageResource(iconId);

                // The highlight background is tinted with the theme accent color. When
                // SkinStrings.getTintedDrawable returns null, the untinted drawable is used
                // instead.
                Drawable skinDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.icon_menu_choosed);
                Drawable skinDrawable1 = SkinStrings.getTintedDrawable(WAApplication.instance,skinDrawable, ThemeColors.accentColor);
                holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed));
                if (skinDrawable1 != null) {
                  holder.container.setBackgroundDrawable(skinDrawable1);
                } else {
                  holder.container.setBackground(skinDrawable);
                }
            }else{
                Drawable drawable = WAApplication.instance.getResources().getDrawable(iconId);
                Drawable skinDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.icon_menu_choosed);
                Drawable skinDrawable1 = SkinStrings.getTintedDrawable(WAApplication.instance,skinDrawable, ThemeColors.accentColor);
                holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed));
                holder.icon.setImageDrawable(drawable);
                if (skinDrawable1 != null) {
                  holder.container.setBackgroundDrawable(skinDrawable1);
                } else {
                  holder.container.setBackgroundDrawable(skinDrawable);
                }
            }
        }else{
            final String strType = item.type;
            final int iconId = getIconForType(item);
            if(strType.equals("spotify") || strType.equals("deezer")){
                // For these two types the unselected icon id is picked here instead of taking the
                // getIconForType result.
                int mId = iconId;
                if (strType.equals("spotify")) {
                    mId = R.drawable.sourcemanage_spotify_012_unselected;
                } else if (strType.equals("deezer")) {
                    mId = R.drawable.sourcemanage_sourcehome_024_selected;
                }
                // Unselected rows get select_icon_menu_choosed as their background, which replaces
                // a highlight left on a recycled view.
                holder.container.setBackgroundResource(R.drawable.select_icon_menu_choosed);
                holder.icon.setImageResource(mId);
                holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed_none));
            }else{
                // Other types show the getIconForType id in both states, so their selected and
                // unselected rows differ only in background and text color.
                Drawable normal = WAApplication.instance.getResources().getDrawable(iconId);
                holder.container.setBackgroundResource(R.drawable.select_icon_menu_choosed);
                holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed_none));
                holder.icon.setImageDrawable(normal);
            }
        }
        return retView;
    }


    /**
     * Inflates item_menu_slide_switchmode, which has an extra switch indicator. Instead of using
     * selectedPosition, it maps the item's type string to a mode index and an icon and compares
     * them with the DlnaMedium's current and cloud-play modes.
     */
    private View getSwitchModeView(MenuSlideItem item, int position, View convertView, ViewGroup parent) {
        MenuSlideViewHolder holder;
        View retView = convertView;
        if (retView == null) {
            holder = new MenuSlideViewHolder();
            retView = LayoutInflater.from(context).inflate(R.layout.item_menu_slide_switchmode, null);
            holder.icon = (ImageView)retView.findViewById(R.id.vicon);
            holder.title = (TextView)retView.findViewById(R.id.vtitle);
            holder.switchIcon = (ImageView)retView.findViewById(R.id.vswitchmode);
            holder.container = (RelativeLayout)retView.findViewById(R.id.vlayout);
            retView.setTag(holder);
        } else {
            holder = (MenuSlideViewHolder)retView.getTag();
        }
        this.bindItemClick(position, item, holder);
        this.bindIconAndTitle(holder, item);

        // The MenuSlideNotifier singleton must hold a non-null DlnaMedium whenever a switch row is
        // drawn, because its modes are read straight away.
        DlnaMedium dlnaMedium = MenuSlideNotifier.getInstance().getDlnaMedium();

        int currentMode = dlnaMedium.getCurrentMode();
        int cloudPlayMode = dlnaMedium.getCloudPlayMode();

        final String strType = item.type;
        int index;
        // USB inputs keep this default icon
        int iconId = R.drawable.icon_menu_usb_p;
        // Type strings are matched case-sensitively, so PLM_HDMI and PLM_CD only match in upper
        // case and the others only in lower case.
        if (strType.equals("plm_line-in")) {
            index = 1;
            iconId = R.drawable.icon_menu_interf_bp;
        } else if (strType.equals("plm_radio")) {
            index = 7;
            iconId = R.drawable.sourcemanage_sourcehome_radio_selected;
        } else if (strType.equals("plm_line-in2")) {
            index = 8;
            iconId = R.drawable.sourcemanage_sourcehome_linein2_selected;
        } else if (strType.equals("plm_bluetooth")) {
            index = 2;
            iconId = R.drawable.icon_menu_bt_p;
        } else if (strType.equals("plm_udisk")) {
            index = 9999;
        } else if (strType.equals("plm_tfcard")) {
            index = 9998;
            iconId = R.drawable.icon_menu_tf_pressed;
        } else if (strType.equals("plm_optical")) {
            index = 4;
            iconId = R.drawable.icon_menu_interf_ap;
        } else if (strType.equals("plm_ext_usb")) {
            index = 3;
            iconId = R.drawable.icon_menu_usb_p;
        } else if (strType.equals("plm_rca")) {
            index = 5;
            iconId = R.drawable.icon_menu_rcaf;
        } else if (strType.equals("plm_coaxial")) {
            index = 6;
            iconId = R.drawable.sourcemanage_sourcehome_037_selected;
        } else if (strType.equals("plm_xlr")) {
            index = 9;
            iconId = R.drawable.sourcemanage_sourcehome_035_selected;
        } else if (strType.equals("PLM_HDMI")) {
            index = 10;
            iconId = R.drawable.sourcemanage_sourcehome_043_selected;
        } else if (strType.equals("PLM_CD")) {
            index = 11;
            iconId = R.drawable.sourcemanage_sourcehome_047_selected;
        } else {
            // Unknown types take cloudPlayMode as their index. For them the middle branch below
            // can never match, because equality with cloudPlayMode is already caught by the first
            // branch, so the zero iconId is never applied.
            index = cloudPlayMode;
            iconId = 0;
        }

        // Cloud-play takes priority: while the current mode equals cloudPlayMode, only the
        // PLM_CLOUD_PLAY row is highlighted, and every other row shows its plain icon, even one
        // whose index equals that mode.
        if (currentMode == cloudPlayMode) {
            int nonSeletedFlag = WAApplication.instance.getResources().getColor(R.color.transparent);
            int colorType = ThemeColors.accentColor;

            holder.icon.setImageResource(item.iconID);
            holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed_none));

            // All three branches set the same selector background, built from the transparent
            // color and the accent color. Only the icon, the text color and the switch icon's
            // visibility differ between them.
            retView.setBackground(SkinStrings.createSelectorDrawable(WAApplication.instance, "icon_menu_choosed_none", nonSeletedFlag, "icon_menu_choosed", colorType));
            holder.switchIcon.setVisibility(View.INVISIBLE);
            if (strType.equals("PLM_CLOUD_PLAY")) {
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_044_selected);
                holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed));
                holder.switchIcon.setVisibility(View.VISIBLE);
            }
        }
        else if (currentMode == index) {
            int nonSeletedFlag = WAApplication.instance.getResources().getColor(R.color.transparent);
            int colorType = ThemeColors.accentColor;

            holder.icon.setImageResource(iconId);
            holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed));

            retView.setBackground(SkinStrings.createSelectorDrawable(WAApplication.instance, "icon_menu_choosed_none", nonSeletedFlag, "icon_menu_choosed", colorType));
            holder.switchIcon.setVisibility(View.VISIBLE);
        } else {
            int nonSeletedFlag = WAApplication.instance.getResources().getColor(R.color.transparent);
            int colorType = ThemeColors.accentColor;

            // Rows that do not match go back to item.iconID and hide the switch icon, which undoes
            // any highlight left on a recycled view.
            holder.icon.setImageResource(item.iconID);
            holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed_none));

            retView.setBackground(SkinStrings.createSelectorDrawable(WAApplication.instance, "icon_menu_choosed_none", nonSeletedFlag, "icon_menu_choosed", colorType));
            holder.switchIcon.setVisibility(View.INVISIBLE);
        }
        return retView;
    }

    /**
     * Inflates item_menu_slide_sperator with an empty holder, so bindIconAndTitle binds nothing
     * and no click listener is attached.
     */
    private View getSeparatorView(MenuSlideItem item, int position, View convertView, ViewGroup parent) {
        MenuSlideViewHolder holder;
        View retView = convertView;
        if (retView == null) {
            holder = new MenuSlideViewHolder();
            retView = LayoutInflater.from(context).inflate(R.layout.item_menu_slide_sperator, null);
            retView.setTag(holder);
        } else {
            holder = (MenuSlideViewHolder)retView.getTag();
        }
        this.bindIconAndTitle(holder, item);

        return retView;
    }

    /**
     * Maps an exact, case-sensitive type string to a drawable id, and returns item.iconID for any
     * type not listed. Example: "music" gives sourcemanage_sourcehome_003_selected, while "Music"
     * matches nothing and returns item.iconID.
     */
    private int getIconForType(MenuSlideItem item) {
        int mId = item.iconID;

        String strType = item.type;
        if (strType.equals("favorite")) {
            mId = R.drawable.sourcemanage_sourcehome_002_selected;
        } else if (strType.equals("music")) {
            mId = R.drawable.sourcemanage_sourcehome_003_selected;
        } else if (strType.equals("search")) {
            mId = R.drawable.sourcemanage_sourcehome_001_selected;
        } else if (strType.equals("douban")) {
            mId = R.drawable.sourcemanage_sourcehome_007_selected;
        } else if (strType.equals("pandora")) {
            mId = R.drawable.sourcemanage_sourcehome_005_selected;
        } else if (strType.equals("TuneIn")) {
            mId = R.drawable.sourcemanage_sourcehome_006_selected;
        } else if (strType.equals("Ximalaya")) {
            mId = R.drawable.sourcemanage_sourcehome_009_selected;
        } else if (strType.equals("spotify")) {
            mId = R.drawable.sourcemanage_spotify_012;
        } else if (strType.equals("light_ctrl")) {
            mId = R.drawable.icon_menu_lightctrl_pressed;
        } else if (strType.equals("IHeartRadio")) {
            mId = R.drawable.sourcemanage_sourcehome_008_selected;
        } else if (strType.equals("Qingtingfm")) {
            mId = R.drawable.sourcemanage_sourcehome_011_selected;
        } else if (strType.equals("tfcard")) {
            mId = R.drawable.sourcemanage_home_004_selected;
        } else if (strType.equals("downloaded")) {
            mId = R.drawable.sourcemanage_home_005_selected;
        } else if (strType.equals("QQPlayer")) {
            mId = R.drawable.sourcemanage_sourcehome_012_selected;
        } else if (strType.equals("TiDal")) {
            mId = R.drawable.sourcemanage_sourcehome_013_selected;
        } else if (strType.equals("Rhapsody")) {
            mId = R.drawable.sourcemanage_sourcehome_016_selected;
        } else if (strType.equals("Aldi Life Muisk")) {
            mId = R.drawable.sourcemanage_sourcehome_aldi_selected;
        } else if (strType.equals("Amazon")) {
            mId = R.drawable.sourcemanage_sourcehome_023_selected;
        } else if (strType.equals("Qobuz")) {
            mId = R.drawable.sourcemanage_sourcehome_022_selected;
        } else if (strType.equals("add_musice_service")) {
            mId = R.drawable.sourcemanage_sourcehome_017_selected;
        } else if (strType.equals("deezer")) {
            mId = R.drawable.sourcemanage_sourcehome_024_selected;
        } else if (strType.equals("radiode")) {
            mId = R.drawable.sourcemanage_sourcehome_025_selected;
        } else if (strType.equals("baiduvoice")) {
            mId = R.drawable.sourcemanage_sourcehome_029_selected;
        } else if (strType.equals("duerosskillsstore")) {
            mId = R.drawable.sourcemanage_sourcehome_034_selected;
        } else if (strType.equals("tencent tvs")) {
            mId = R.drawable.sourcemanage_sourcehome_030_selected;
        }
        else if (strType.equals("vTuner")) {
            mId = R.drawable.sourcemanage_sourcehome_018_selected;
        }
        else if (strType.equals("BaiduWithXiaodu")) {
            mId = R.drawable.sourcemanage_sourcehome_046_selected;
        }

        return mId;
    }

    /**
     * Only stores the position. The new highlight shows once the caller calls notifyDataSetChanged
     * or the rows redraw.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setItemClickListener(ItemClickListener l) {
        itemClickListener = l;
    }

    /**
     * Caches the looked-up views of a row in its tag. Fields a layout never fills stay null:
     * switchIcon is set only for switch rows, and all fields stay null for separators.
     */
    class MenuSlideViewHolder {
        public ImageView icon;
        public TextView title;
        public ImageView switchIcon;
        RelativeLayout container;
    }
}
