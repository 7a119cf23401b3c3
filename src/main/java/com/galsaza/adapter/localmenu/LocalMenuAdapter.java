/*
 * Displays a list of menu groups in which each row holds its own nested list. Groups with type 0
 * become settings rows backed by LocalMenuItemAdapter, and every other type becomes a menu row
 * backed by LocalMenuSubAdapter. Taps in the inner lists go to one OnMenuActionListener. Switch
 * clicks in settings rows call onSubItemClick, and row taps in menu rows call onMenuItemClick.
 * setGroups only swaps the list reference, so the caller must call notifyDataSetChanged before the
 * new groups appear.
 */
package com.galsaza.adapter.localmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.model.local_music.MainItem;
import com.galsaza.model.local_music.MenuGroup;
import com.galsaza.qasplayer.R;
import com.galsaza.view.custom_view.ExpendListView;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

public class LocalMenuAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Starts empty, but setGroups may replace it with null; getCount then reports zero rows, so
     * getView and getItemViewType are never asked for a position.
     */
    private List<MenuGroup> groups = new ArrayList<>();

    /* action listener */
    private OnMenuActionListener listener = null;

    public LocalMenuAdapter(Context c) {
        context = c;
    }

    /**
     * @Description set menu groups
     */
    public void setGroups(List<MenuGroup> gps) {
        // Keeps the caller's list by reference, so later edits to that list show up only after the
        // next notifyDataSetChanged.
        groups = gps;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position instead of a MenuGroup, so callers get back an index, not the
        // model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType can return. ListView then keeps a separate
        // recycle pool for each value, so a convertView reaching a case in getView was inflated by
        // that same case.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int vtype = 0;

        // Only type 0 maps to view type 0; any other value, for example 2, is drawn as a menu row
        // of view type 1.
        MenuGroup g = groups.get(position);
        if (g.type == 0)
            vtype = 0;
        else
            vtype = 1;

        return vtype;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int vtype = getItemViewType(position);

        switch (vtype) {
            case 0:
                GroupViewHolderSetting holderSetting = null;
                View vConverView0 = convertView;

                // Inflates the row and caches its views in a holder stored as the tag, so recycled
                // rows skip findViewById.
                if (vConverView0 == null) {
                    holderSetting = new GroupViewHolderSetting();
                    vConverView0 = LayoutInflater.from(context).inflate(R.layout.item_locmenu_group_setting, null);
                    holderSetting.groupLayout = (RelativeLayout) vConverView0.findViewById(R.id.vlayout);
                    holderSetting.groupTitle = (TextView) vConverView0.findViewById(R.id.vgroup);
                    holderSetting.groupList = (ExpendListView) vConverView0.findViewById(R.id.vlist);
                    vConverView0.setTag(holderSetting);
                } else {
                    holderSetting = (GroupViewHolderSetting) vConverView0.getTag();
                }
                // Theme colors are applied again on every bind so recycled rows follow the current
                // ThemeColors values; the inner list also gets a transparent selector (color 0) so
                // tapped settings rows show no highlight.
                holderSetting.groupLayout.setBackgroundColor(ThemeColors.bgColor);
                holderSetting.groupTitle.setBackgroundColor(ThemeColors.bgColor);
                holderSetting.groupTitle.setTextColor(ThemeColors.themeColor);

                MenuGroup g = groups.get(position);

                /* disable selection of listView */
                holderSetting.groupList.setSelector(new ColorDrawable(0));

                // A null or empty title hides the header entirely; otherwise it is shown again,
                // which matters when a recycled row previously hid it.
                if (g.title == null || g.title.length() == 0) {
                    holderSetting.groupTitle.setVisibility(View.GONE);
                } else {
                    holderSetting.groupTitle.setVisibility(View.VISIBLE);
                    holderSetting.groupTitle.setText(g.title);
                }

                /* set adapter for settings group */
                LocalMenuItemAdapter adap = new LocalMenuItemAdapter(context);
                // A new LocalMenuItemAdapter is built on each bind, so the inner list shows this
                // group's items even on a recycled row; its switch clicks reach onSubItemClick
                // with the inner position and the whole item list.
                adap.setItems(g.items);
                adap.setOnItemActionListener(new LocalMenuItemAdapter.ItemActionListener() {
                    /* on menu action listener */
                    @Override
                    public void onItemAction(int pos, List<MainItem> items) {
                        if (listener != null) {
                            listener.onSubItemClick(pos, items);
                        }
                    }
                });
                holderSetting.groupList.setAdapter(adap);

                return vConverView0;
            case 1:
                GroupViewHolderSetting holder = null;
                View vConverView = convertView;
                if (vConverView == null) {
                    holder = new GroupViewHolderSetting();
                    vConverView = LayoutInflater.from(context).inflate(R.layout.item_locmenu_group_setting, null);
                    holder.groupTitle = (TextView) vConverView.findViewById(R.id.vgroup);
                    holder.groupList = (ExpendListView) vConverView.findViewById(R.id.vlist);
                    vConverView.setTag(holder);
                } else {
                    holder = (GroupViewHolderSetting) vConverView.getTag();
                }
                // Menu rows use fixed white title text instead of theme colors, and their inner
                // list uses the select_playing_item_bg selector so pressed rows give feedback.
                holder.groupTitle.setTextColor(context.getResources().getColor(R.color.white));

                holder.groupList.setSelector(WAApplication.instance.getResources().getDrawable(R.drawable.select_playing_item_bg));

                MenuGroup vg = groups.get(position);

                // An empty title is not hidden; its height shrinks to the width_5 dimension,
                // leaving a thin gap, while a titled group uses the width_80 height.
                if (vg.title == null || vg.title.length() == 0) {
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.groupTitle.getLayoutParams();
                    param.height = (int) WAApplication.instance.getResources().getDimension(R.dimen.width_5);
                    holder.groupTitle.setLayoutParams(param);
                } else {
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.groupTitle.getLayoutParams();
                    param.height = (int) WAApplication.instance.getResources().getDimension(R.dimen.width_80);
                    holder.groupTitle.setLayoutParams(param);
                    holder.groupTitle.setText(vg.title);
                }

                /* set adapter for menu group */
                LocalMenuSubAdapter subAdapter = new LocalMenuSubAdapter(context);
                subAdapter.setItems(vg.items);
                subAdapter.setOnItemClickListener(new LocalMenuSubAdapter.OnSubItemActionListener() {
                    /* on menu action listener */
                    @Override
                    public void onItemAction(int pos, MainItem items) {

                    }
                });
                holder.groupList.setAdapter(subAdapter);

                // Row taps in the inner list are reported as pos, the index within this group's
                // items rather than the outer group position.
                holder.groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parentView, View itemView, int pos, long id) {
                        if (listener != null) {
                            listener.onMenuItemClick(pos);
                        }
                    }
                });
                return vConverView;
            default:
                // Only reachable if getItemViewType returns something other than 0 or 1, which its
                // code does not do.
                return null;
        }
    }

    public void setOnMenuActionListener(OnMenuActionListener l) {
        listener = l;
    }

    public interface OnMenuActionListener {
        void onMenuItemClick(int idx);

        void onSubItemClick(int idx, List<MainItem> items);
    }

    /**
     * groupLayout is looked up only for settings rows; the menu-row branch leaves it null.
     */
    class GroupViewHolderSetting {
        RelativeLayout groupLayout = null;
        public TextView groupTitle = null;
        public ExpendListView groupList = null;
    }
}
