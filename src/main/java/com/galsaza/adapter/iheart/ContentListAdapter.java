/*
 * Builds rows in code, with no layout file: a horizontal LinearLayout holding a title that takes
 * the spare width and a right-aligned value, reused when recycled. Headings and entries differ
 * only in title colour.
 */
package com.galsaza.adapter.iheart;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.model.newiheartradio.IHeartRadioMenuItem;

import config.AppColors;
import config.ThemeColors;

import java.util.List;

/**
 * Rows of the iHeartRadio settings list: type 0 rows are section headings, type 1 rows an
 * entry with its value on the right. setValue replaces the value of the explicit-content row,
 * the only entry under the Options heading.
 */
public class ContentListAdapter extends BaseAdapter {
	private final Context context;
	private List<IHeartRadioMenuItem> items;

	public ContentListAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<IHeartRadioMenuItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Sets the value of the entry that follows the second heading.
	 */
	public void setValue(String value) {
		// Counts headings while walking the list and changes only the first non-heading row after
		// the second heading; heading, entry, heading, entry sets the last row. With fewer than
		// two headings nothing changes, and no refresh is requested.
		if (items == null)
			return;
		int headings = 0;
		for (IHeartRadioMenuItem item : items) {
			if (item.type == 0) {
				headings++;
			} else if (headings == 2) {
				item.value = value;
				return;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).type == 0 ? 0 : 1;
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
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			// 16 dp at the sides and 8 dp at top and bottom, turned into pixels by screen density;
			// density 2 gives 32 and 16.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad / 2, pad, pad / 2);
			TextView title = new TextView(context);
			row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			TextView value = new TextView(context);
			value.setGravity(Gravity.END);
			row.addView(value);
		}
		IHeartRadioMenuItem item = items.get(position);
		// Found by index in the order they were added: 0 is the title, 1 the value.
		TextView title = (TextView) row.getChildAt(0);
		TextView value = (TextView) row.getChildAt(1);
		title.setText(item.title);
		title.setTextColor(item.type == 0 ? AppColors.dialogButtonColor : ThemeColors.textColor);
		// Null shows as empty text, so a recycled row never keeps an old value.
		value.setText(item.value == null ? "" : item.value);
		value.setTextColor(0xffb0b0b0);
		return row;
	}
}
