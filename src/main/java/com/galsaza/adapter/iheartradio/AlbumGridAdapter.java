/*
 * Renders a list of IHeartRadioStation objects as rows of the shared radio-details layout in an
 * AdapterView. setItems swaps in the list and refreshes the view. getView reuses row views through
 * a holder kept in the view's tag, fills in the title, description and artwork, and highlights the
 * row whose station id matches what the selected device is playing. Taps on a row and on its like
 * button go to the listeners inherited from IHeartRadioBaseAdapter, along with the position and
 * the whole list.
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
import com.galsaza.model.newiheartradio.model.IHeartRadioStation;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

import java.util.List;

public class AlbumGridAdapter extends IHeartRadioBaseAdapter {
	/**
	 * Null until setItems runs. getCount reports 0 while it is null, but getItem and getView
	 * expect it to be set.
	 */
	private List<IHeartRadioStation> items = null;

	/**
	 * Passed to loadImage, which skips the image request once this fragment has no activity.
	 */
	private Fragment fragment = null;

	public AlbumGridAdapter(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setItems(List<IHeartRadioStation> items) {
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
		AlbumDetailsHolder holder = null;
		View vMain = convertView;
		if (vMain == null) {
			holder = new AlbumDetailsHolder();
			// Inflated without a parent, so the row is not attached here; the AdapterView adds the
			// returned view itself.
			vMain = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_n_item_radiodetails, null);
			holder.titleLayout = (RelativeLayout) vMain.findViewById(R.id.vtitlelayout);
			holder.descLayout = (RelativeLayout) vMain.findViewById(R.id.vdesclayout);

			holder.iconView = (ImageView) vMain.findViewById(R.id.vicon);
			holder.titleView = (TextView) vMain.findViewById(R.id.vtitle);
			holder.descView = (TextView) vMain.findViewById(R.id.vdesc);
			holder.likeButton = (ImageView)vMain.findViewById(R.id.add2like);
			holder.rootView = vMain;
			vMain.setTag(holder);
		} else
			holder = (AlbumDetailsHolder) vMain.getTag();

		// Reset on every bind so a reused row view never keeps a hidden section.
		holder.titleLayout.setVisibility(View.VISIBLE);
		holder.descLayout.setVisibility(View.VISIBLE);

		IHeartRadioStation mItem = items.get(position);
		holder.titleView.setText(mItem.title);
		holder.descView.setText(mItem.description);
		// Both branches set a color, so a reused row does not keep the highlight from the station
		// it showed before.
		if (isCurrentStation(mItem.stationId)){
			holder.titleView.setTextColor(ThemeColors.highlightTextColor);
		} else {
			holder.titleView.setTextColor(ThemeColors.primaryTextColor);
		}
		holder.descView.setTextColor(ThemeColors.secondaryTextColor);
		loadImage(fragment, holder.iconView, mItem.imageUrl);

		// A new listener is attached on each bind and captures this call's position, so a reused
		// view reports the row it now shows. likeListener is read at tap time, so a listener set
		// after binding still receives the tap.
		holder.likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (likeListener != null) likeListener.onItemSelect(position, items);
			}
		});
		// INVISIBLE keeps the button's space, so the text does not shift when the button is
		// hidden.
		holder.likeButton.setVisibility(hideLikeButton ? View.INVISIBLE : View.VISIBLE);
		vMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (itemClickListener != null) itemClickListener.onItemClick(position, items);
			}
		});

		return vMain;
	}

	public static class AlbumDetailsHolder {
		public View rootView;
		private RelativeLayout titleLayout = null;
		private RelativeLayout descLayout = null;

		private TextView titleView = null;
		private ImageView iconView = null;
		private TextView descView = null;

		public ImageView likeButton = null;
	}

}
