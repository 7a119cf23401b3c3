/*
 * Holds a list of devices from the Cling UPnP library and renders each as one text row in the list
 * text colour. setServers swaps the list and redraws at once. getItem and getItemId carry no data,
 * so callers map a click back to its device through getServers by position.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.qasplayer.R;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.meta.Device;

/**
 * Lists media server devices by the name taken from getDetails().getFriendlyName().
 */
public class MediaServerAdapter extends BaseAdapter {
	Context context;
	List<Device> servers = new ArrayList<Device>();

	public MediaServerAdapter(Context context) {
		this.context = context;
	}

	public void setServers(List<Device> servers) {
		this.servers = servers;
		this.notifyDataSetChanged();
	}

	public List<Device> getServers() {
		return servers;
	}

	public int getCount() {
		// A null list passed to setServers counts as empty.
		return servers == null ? 0 : servers.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MediaServerViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_media_server_view, null);
			holder = new MediaServerViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.vtitle);
			convertView.setTag(holder);
		} else {
			holder = (MediaServerViewHolder) convertView.getTag();
		}
		// The colour is set on each bind, so recycled rows pick up the current ThemeColors value.
		holder.titleText.setTextColor(ThemeColors.listTextColor);
		Device device = servers.get(position);
		holder.titleText.setText(device.getDetails().getFriendlyName());
		return convertView;
	}

	private class MediaServerViewHolder {
		TextView titleText;

	}
}
