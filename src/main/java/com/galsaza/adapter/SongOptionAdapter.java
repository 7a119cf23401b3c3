/*
 * Shows SongOptionItem entries as icon-and-title rows and dims disabled entries. setOptions
 * replaces the list without a redraw. getView reads each item's icon resource, title and enabled
 * flag.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.model.SongOptionItem;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class SongOptionAdapter extends BaseAdapter {
	private Context context = null;
	private List<SongOptionItem> options = new ArrayList<SongOptionItem>();

	public SongOptionAdapter(Context mContext) {
		context = mContext;
	}

	public void setOptions(List<SongOptionItem> items) {
		options = items;
	}

	public List<SongOptionItem> getOptions() {
		return options;
	}

	public int getCount() {
		// A null list passed to setOptions counts as empty.
		return options == null ? 0 : options.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		SongOptionViewHolder holder = null;
		if (convertView == null) {
			holder = new SongOptionViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_song_option, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
			holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
			convertView.setTag(holder);

		} else {
			holder = (SongOptionViewHolder) convertView.getTag();
		}

		SongOptionItem item = options.get(position);
		// Loads the drawable for icon_ID; if that yields null, the view keeps the drawable it
		// already showed.
		Drawable icon = WAApplication.instance.getResources().getDrawable(item.icon_ID);
		if (icon != null) {
			holder.iconView.setImageDrawable(icon);
		}
		holder.titleView.setText(item.strTitle);
		// Disabled entries get alpha 125 of 255, about half, and gray text. Enabled ones are reset
		// to full alpha and the list colour, which matters because rows are recycled.
		if (!item.bEnable) {
			holder.iconView.getDrawable().setAlpha(125);
			holder.titleView.setTextColor(Color.GRAY);
		} else {
			holder.iconView.getDrawable().setAlpha(255);
			holder.titleView.setTextColor(ThemeColors.listTextColor);
		}
		return convertView;
	}

	static class SongOptionViewHolder {
		private ImageView iconView;
		private TextView titleView;
	};
}
