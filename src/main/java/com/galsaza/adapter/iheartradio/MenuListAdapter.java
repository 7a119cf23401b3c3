package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.model.newiheartradio.RadioMenuItem;

import config.ThemeColors;

import java.util.List;

/**
 * Rows of the iHeartRadio slide menu; the row whose title was last selected is highlighted.
 */
public class MenuListAdapter extends BaseAdapter {
	private final Context context;
	private List<RadioMenuItem> items;
	private String selectedTitle = null;

	public MenuListAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<RadioMenuItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public List<RadioMenuItem> getItems() {
		return items;
	}

	public void setSelectedTitle(String title) {
		this.selectedTitle = title;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
		}
		String title = items.get(position).title;
		row.setText(title);
		row.setTextColor(title.equals(selectedTitle) ? ThemeColors.highlightTextColor : ThemeColors.primaryTextColor);
		return row;
	}
}
