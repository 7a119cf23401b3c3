/*
 * Shows IHeartRadioEntry results as rows with a title and artwork, using the radio-details layout
 * with the description section and like button hidden. Rows are reused through a holder kept in
 * the view's tag. No click handler is attached here, so taps reach only listeners set on the host
 * AdapterView.
 */
package com.galsaza.adapter.iheartradio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.IHeartRadioEntry;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

import java.util.List;

public class ResultGridAdapter extends IHeartRadioBaseAdapter {
	/**
	 * Null until setItems runs. getCount then reports 0, while getItem and getView expect it to be
	 * set.
	 */
	private List<IHeartRadioEntry> items = null;

	/**
	 * Package-private, unlike the fragment field in the sibling adapters; it is handed to
	 * loadImage.
	 */
	Fragment fragment = null;

	public ResultGridAdapter(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setItems(List<IHeartRadioEntry> items) {
		this.items = items;
		this.notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		CategoryHolder holder = null;
		View vMain = convertView;
		if (vMain == null) {
			holder = new CategoryHolder();
			vMain = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_n_item_radiodetails, null);
			// Only the views this adapter changes are looked up; the title layout and description
			// text stay as inflated.
			holder.descLayout = (RelativeLayout) vMain.findViewById(R.id.vdesclayout);
			holder.iconView = (ImageView) vMain.findViewById(R.id.vicon);
			holder.titleView = (TextView) vMain.findViewById(R.id.vtitle);
			holder.likeButton = (ImageView)vMain.findViewById(R.id.add2like);
			holder.rootView = vMain;
			vMain.setTag(holder);
		} else
			holder = (CategoryHolder) vMain.getTag();

		IHeartRadioEntry mItem = items.get(position);

		// GONE removes the space completely, while the sibling adapters use INVISIBLE for their
		// like buttons. Both are set on each bind.
		holder.descLayout.setVisibility(View.GONE);
		holder.likeButton.setVisibility(View.GONE);

		holder.titleView.setText(mItem.title);
		holder.titleView.setTextColor(ThemeColors.primaryTextColor);
		loadImage(fragment, holder.iconView, mItem.imageUrl);

		return vMain;
	}

	public static class CategoryHolder {
		private View rootView;
		private RelativeLayout descLayout = null;

		private TextView titleView = null;
		private ImageView iconView = null;
		public ImageView likeButton = null;
	}

}
