/*
 * Shows a list of Bluetooth LE devices as rows holding each device's name, and hands the device of
 * a tapped row to a registered listener. getCount and getView both read the list given to the
 * constructor or to setItems, so that list must not shrink without the adapter being refreshed.
 * Otherwise getView indexes past its end. Rows are recycled through a holder kept in each view's
 * tag.
 */
package com.galsaza.view.pagesmsccontent.easylink.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.ble.device.BleDevice2;
import com.galsaza.qasplayer.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {

    /**
     * The constructor and setItems replace this with the caller's own list object, so later
     * changes the caller makes show up on the next refresh.
     */
    private ArrayList<BleDevice2> items = new ArrayList<>();
    private Context context;
    private ItemClickListener listener;


    public void setItems(ArrayList<BleDevice2> items) {
        this.items = items;
    }

    public ArrayList<BleDevice2> getItems() {
        return this.items;
    }

    public DeviceListAdapter(Context context
                             , ArrayList<BleDevice2> items

    ) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never called for a position in that case.
        return this.items == null ? 0 : this.items.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // A row is inflated and given its holder only when no recycled view is offered. A recycled
        // row gets its holder back from the tag, which is why every inflated row must carry one.
        if (null == convertView) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.ble_list_item, null);

            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.item_rl);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        bindHolder(holder);

        // The device is captured for the click listener below. Because every bind sets a new
        // listener, a recycled row always reports the device it currently shows.
        final BleDevice2 ap = items.get(position);
        holder.nameText.setText(ap.getBluetoothDevice().getName());

        // When the device reports no name, whether null or empty, the row shows a fixed
        // placeholder label instead.
        if (TextUtils.isEmpty(ap.getBluetoothDevice().getName())) {
            holder.nameText.setText("UNKNOWN NAME");
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is refreshed before the device goes to the listener. With no listener
                // set, a tap only refreshes.
                DeviceListAdapter.this.notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(ap);
                }
            }
        });
        return view;
    }

    public void setOnItemClickListener(ItemClickListener listener){
        this.listener = listener;
    }

    public interface ItemClickListener{
        void onItemClick(BleDevice2 bleDevice);
    }

    class ViewHolder {
        TextView nameText;
        RelativeLayout itemLayout;
    }

    private void bindHolder(ViewHolder holder) {
    }

}
