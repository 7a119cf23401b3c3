/*
 * Binds BTDeviceItem rows to a ListView in one of two layouts. When an ItemClickListener is set,
 * each row is a name from item_available_speaker that reports clicks only while selectable.
 * Otherwise rows use item_btdevices with an arrow that opens Forget and, for ct 1 rows,
 * Disconnect, and every click goes to the OnItemActionListener with the row index. The list is
 * held by reference, so a caller that edits it must call setDeviceItems or notifyDataSetChanged.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.skin.SkinStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for Bluetooth devices. With an OnItemActionListener each row can expand to show
 * Forget and, for a connected device, Disconnect; with an ItemClickListener each row is a plain
 * name that can be picked once the list is selectable.
 */
public class SpeakerListAdapter extends BaseAdapter {
    /**
     * The same list object the caller passed in; getCount treats null as empty.
     */
    private List<BTDeviceItem> deviceItems = new ArrayList<>();
    private OnItemActionListener listener;
    private ItemClickListener itemClickListener;

    // 是否可选中
    private boolean selectable = false;

    private Context context;

    public SpeakerListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's reference rather than a copy and redraws at once.
     */
    public void setDeviceItems(List<BTDeviceItem> deviceItems) {
        this.deviceItems = deviceItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deviceItems == null ? 0 : deviceItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the BTDeviceItem, so callers index their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When itemClickListener is set, it decides the layout of every row and takes priority
        // over the action listener.
        if (itemClickListener != null) {
            return getSelectableView(position, convertView);
        }
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_btdevices,null);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.moreView = (TextView) convertView.findViewById(R.id.tv_more);
            viewHolder.moreOptionsLayout = (LinearLayout) convertView.findViewById(R.id.vlayout_02);
            viewHolder.disconnectView = (TextView) convertView.findViewById(R.id.tv_disconnect);
            viewHolder.forgetView = (TextView) convertView.findViewById(R.id.tv_forget);
            viewHolder.rootView = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        BTDeviceItem itemInfo = deviceItems.get(position);
        viewHolder.forgetView.setText(SkinStrings.getString("devicelist_Forget"));
        viewHolder.disconnectView.setText(SkinStrings.getString("devicelist_Disconnect"));
        // A row with no name shows the device address instead.
        if (StringUtils2.isEmpty(itemInfo.name)) {
            viewHolder.nameView.setText(itemInfo.ad);
        } else {
            viewHolder.nameView.setText(itemInfo.name);
        }

        // An open row shows Forget, and Disconnect only when ct is 1. The arrow points down when
        // the row is open and right when it is closed.
        if (itemInfo.bItemMoreOption) {
            viewHolder.moreOptionsLayout.setVisibility(View.VISIBLE);
            viewHolder.forgetView.setVisibility(View.VISIBLE);
            if (1 == itemInfo.ct) {
                viewHolder.disconnectView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.disconnectView.setVisibility(View.GONE);
            }
            viewHolder.moreView.setText("\u2193");
        } else {
            viewHolder.moreOptionsLayout.setVisibility(View.GONE);
            viewHolder.forgetView.setVisibility(View.GONE);
            viewHolder.disconnectView.setVisibility(View.GONE);
            viewHolder.moreView.setText("\u2192");
        }

        // ct 1 gets the highlight colour and selected icon, and ct 0 gets white text and the
        // default icon. Any other value sets neither, so a recycled row keeps what it showed
        // before.
        if (1 == itemInfo.ct) {
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.prog_fg));
            viewHolder.iconView.setBackgroundResource(R.drawable.deviceaddflow_bluetooth_001_selected);
        } else if (itemInfo.ct == 0) {
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.iconView.setBackgroundResource(R.drawable.deviceaddflow_bluetooth_001_default);
        }

        // The listeners are set again on every call, so a recycled row reports its current
        // position.
        int pos = position;
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(pos);
                }
            }
        });

        viewHolder.moreView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick(pos);
                }
            }
        });

        viewHolder.forgetView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onForgetClick(pos);
                }
            }
        });
        viewHolder.disconnectView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDisconnectClick(pos);
                }
            }
        });
        return convertView;
    }

    public void setListener(OnItemActionListener listener2) {
        listener = listener2;
    }

    private View getSelectableView(final int position, View convertView) {
        final SelectableViewHolder holder;
        // The tag type is checked because a recycled view may come from the other layout, whose
        // tag is a ViewHolder.
        if (convertView == null || !(convertView.getTag() instanceof SelectableViewHolder)) {
            holder = new SelectableViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_available_speaker, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.itemView = convertView;
            // 设置标签
            convertView.setTag(holder);
        } else {
            holder = (SelectableViewHolder) convertView.getTag();
        }

        BTDeviceItem item = deviceItems.get(position);
        if (StringUtils2.isEmpty(item.name)) {
            // 如果名称为空使用设备mac
            holder.nameView.setText(item.ad);
        } else {
            holder.nameView.setText(item.name);
        }

        // 根据ct设置字体颜色
        if (1 == item.ct) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.prog_fg));
        } else if (item.ct == 0) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // 是否可选中
        holder.itemView.setEnabled(selectable);

        // A disabled row delivers no clicks, so this listener fires only while selectable is true.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Takes effect when rows are next bound, since nothing here calls notifyDataSetChanged.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Setting this switches every row to the selectable layout from the next redraw.
     */
    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public class SelectableViewHolder {
        public TextView nameView;
        public View itemView;
    }

    class ViewHolder {
        public LinearLayout moreOptionsLayout;
        public TextView nameView;
        public View rootView;
        public TextView disconnectView;
        public TextView forgetView;
        public TextView moreView;
        public ImageView iconView;
    }

    /**
     * Each method receives the row's index in the list last passed to setDeviceItems.
     */
    public interface OnItemActionListener {
        void onItemClick(int pos);

        void onMoreClick(int pos);

        void onDisconnectClick(int pos);

        void onForgetClick(int pos);
    }
}
