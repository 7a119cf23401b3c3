/*
 * Binds ForYouItem entries to radio-details rows that show a title, description and artwork. Each
 * row's title is highlighted when its station is the one the selected device is playing. The like
 * button shows unless hideLikeButton is set or the item's contentType contains "LINK", and its
 * taps go to likeListener with the position and list. No row click handler is attached, so taps on
 * the row body reach only the host AdapterView's own listener.
 */
package com.galsaza.adapter.iheartradio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.ForYouItem;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class StationAdapter extends IHeartRadioBaseAdapter {

	/**
	 * Starts as an empty list, but setItems can replace it with null; getCount treats null as
	 * empty.
	 */
	private List<ForYouItem> items = new ArrayList<>();
	private Fragment fragment = null;

	public StationAdapter(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setItems(List<ForYouItem> items) {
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
		StationHolder holder = null;
		View vMain = convertView;
		if (vMain == null) {
			holder = new StationHolder();
			vMain = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_n_item_radiodetails, null);
			holder.iconView = (ImageView) vMain.findViewById(R.id.vicon);
			holder.titleView = (TextView) vMain.findViewById(R.id.vtitle);
			holder.descView = (TextView) vMain.findViewById(R.id.vdesc);
			holder.likeButton = (ImageView)vMain.findViewById(R.id.add2like);
			holder.rootView = vMain;
			vMain.setTag(holder);
		} else
			holder = (StationHolder) vMain.getTag();

		ForYouItem mItem = items.get(position);
		holder.titleView.setText(mItem.title);
		holder.descView.setText(mItem.description);
		// A station id of "0" is never highlighted, even when isCurrentStation matches it. Any
		// other id is highlighted only on a match.
		if (isCurrentStation(mItem.stationId) && !mItem.stationId.equals("0")){
			holder.titleView.setTextColor(ThemeColors.highlightTextColor);
		} else {
			holder.titleView.setTextColor(ThemeColors.primaryTextColor);
		}
		holder.descView.setTextColor(ThemeColors.secondaryTextColor);

		// hideLikeButton takes precedence. Otherwise any contentType containing the substring
		// "LINK" hides the button, so contentType must be non-null here.
		if (hideLikeButton) {
			holder.likeButton.setVisibility(View.INVISIBLE);
		} else if (mItem.contentType.contains("LINK")) {
			holder.likeButton.setVisibility(View.INVISIBLE);
		} else {
			holder.likeButton.setVisibility(View.VISIBLE);
		}

		loadImage(fragment, holder.iconView, mItem.imageUrl);

		// Attached on every bind so the captured position follows the reused view. likeListener is
		// read at tap time.
		holder.likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (likeListener != null) likeListener.onItemSelect(position, items);
			}
		});
		return vMain;
	}

	public static class StationHolder {
		private View rootView;

		private TextView titleView = null;
		private ImageView iconView = null;
		private TextView descView = null;
		public ImageView likeButton = null;
	}
}
