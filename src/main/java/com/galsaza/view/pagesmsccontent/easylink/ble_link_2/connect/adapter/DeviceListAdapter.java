/*
 * RecyclerView adapter that shows one row per BleDevice2 with its Bluetooth name. The row at
 * selectedIndex gets an accent border and the other rows a plain rounded background. The adapter
 * never changes the selection itself: a row click asks for a full rebind and reports the device
 * and position to the registered OnDeviceClickListener, which can call setSelectedIndex. setItems
 * stores the caller's list without copying it, and clearItems empties that same list.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.connect.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.ble.device.BleDevice2;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_2.shape.ShapeFactory;

import config.ThemeColors;

import java.util.ArrayList;

public class DeviceListAdapter extends RecyclerView.Adapter {

    Context context;
    GradientDrawable selectedBackground, normalBackground;
    private ArrayList<BleDevice2> items = new ArrayList<>();
    /**
     * -1 matches no position, so no row is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex = -1;
    private OnDeviceClickListener listener;

    public DeviceListAdapter(Context context) {
        super();
        this.context = context;
        int bgNormalColor = Color.parseColor("#13242B");
        int border = ThemeColors.accentColor;
        // The selected item gets an accent-colored border; the others blend into the fill.
        selectedBackground = new ShapeFactory().createRoundRect((int) WAApplication.appResources.getDimension(R.dimen.width_2), border,
                (int) WAApplication.appResources.getDimension(R.dimen.width_20), true, bgNormalColor, 255);
        // The stroke color equals the fill, so the border cannot be seen, yet both shapes keep the
        // same stroke width and corner size and rows do not shift when the selection changes.
        normalBackground = new ShapeFactory().createRoundRect((int) WAApplication.appResources.getDimension(R.dimen.width_2), bgNormalColor,
                (int) WAApplication.appResources.getDimension(R.dimen.width_20), true, bgNormalColor, 255);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ArrayList<BleDevice2> getItems() {
        return items;
    }

    public void setItems(ArrayList<BleDevice2> items) {
        // No change notification is sent here, so the caller must refresh the view after replacing
        // the list. The reference may be null.
        this.items = items;
    }

    public void clearItems() {
        // The null guard covers a null list stored by setItems; the view is refreshed either way.
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because every holder comes from createItemViewHolder.
        bindItem((DeviceViewHolder) holder, position);
    }

    public DeviceViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_blelink2_devices, null);
        DeviceViewHolder holder = new DeviceViewHolder((view));
        return holder;
    }

    public void bindItem(DeviceViewHolder holder, final int position) {
        final BleDevice2 device = items.get(position);
        // getName may return null. TextUtils.isEmpty covers both null and empty, so either case
        // shows UNKNOWN NAME.
        holder.titleView.setText(device.getBluetoothDevice().getName());
        if (TextUtils.isEmpty(device.getBluetoothDevice().getName())) {
            holder.titleView.setText("UNKNOWN NAME");
        }

        // For example, with selectedIndex 2, only the row at position 2 gets the accent border and
        // every other row gets normalBackground.
        if (selectedIndex == position) {
            if(selectedBackground != null) {
                holder.layoutView.setBackground(selectedBackground);
            } else {
                holder.layoutView.setBackground(null);
            }
        } else {
            if(normalBackground != null) {
                holder.layoutView.setBackground(normalBackground);
            } else {
                holder.layoutView.setBackground(null);
            }

        }

        // Each bind attaches a new listener that captures this row's device and position.
        holder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rebind runs on the next layout pass, so a setSelectedIndex call made by the
                // listener below is still shown.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onDeviceClick(device, position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnDeviceClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the clicked device and its position in the current list.
     */
    public interface OnDeviceClickListener {
        void onDeviceClick(BleDevice2 device, int position);
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layoutView;
        TextView titleView;

        public DeviceViewHolder(View view) {
            super(view);
            layoutView = view.findViewById(R.id.item_layout);
            titleView = view.findViewById(R.id.tv_title);
        }
    }
}
