/*
 * Shows a list of PlaylistGroup sections, each a text label above an ExpendGridView of that
 * group's items. Every getView call builds a fresh PlaylistGridAdapter for the group. It copies
 * this adapter's hideLikeButton flag and listeners into it, then lays the grid out in two columns
 * with width_20 side padding and column spacing. Listeners registered on this outer adapter are
 * therefore the ones the inner grids receive.
 */
package com.galsaza.adapter.iheartradio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.PlaylistGroup;
import com.galsaza.qasplayer.R;
import com.galsaza.view.custom_view.ExpendGridView;

import config.ThemeColors;

import java.util.List;

public class PlaylistGroupAdapter extends IHeartRadioBaseAdapter {
	/**
	 * Null until setItems runs. getCount treats null as empty, while getItem and getView expect a
	 * list.
	 */
	private List<PlaylistGroup> items = null;
	private Fragment fragment = null;

	public PlaylistGroupAdapter(Fragment fragment){
		this.fragment = fragment;
	}
	public void setItems(List<PlaylistGroup> items) {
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
		PlaylistGroupHolder holder = null;
		View vMain = convertView;
		if (vMain == null) {
			holder = new PlaylistGroupHolder();
			vMain = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_playlist_item, null);
			holder.labelView = (TextView) vMain.findViewById(R.id.label);
			holder.gridView = (ExpendGridView) vMain.findViewById(R.id.vgrid);
			holder.rootView = vMain;
			vMain.setTag(holder);
		} else
			holder = (PlaylistGroupHolder) vMain.getTag();

		PlaylistGroup mItem = items.get(position);
		holder.labelView.setText(mItem.label);

		// The inner adapter is rebuilt on every bind, so changes to listeners or hideLikeButton
		// reach the grids once rows are bound again.
		PlaylistGridAdapter adapter = new PlaylistGridAdapter(fragment);
		adapter.setHideLikeButton(hideLikeButton);
		adapter.setItems(mItem.items);
		holder.gridView.setAdapter(adapter);
		holder.gridView.setNumColumns(2);
		// The same width_20 dimension is used for the left and right padding and for the gap
		// between the two columns.
		holder.gridView.setPadding(WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20), 0,
				WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20), 0);
		holder.gridView.setVerticalSpacing(0);
		holder.gridView.setHorizontalSpacing(WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20));

		// Listeners are copied only when set, and only at bind time; one registered later reaches
		// the grids after the next notifyDataSetChanged.
		if (itemClickListener != null) adapter.setItemClickListener(itemClickListener);
		if (likeListener != null) adapter.setLikeListener(likeListener);

		holder.labelView.setTextColor(ThemeColors.primaryTextColor);
		holder.labelView.setBackgroundColor(ThemeColors.labelBackgroundColor);

		return vMain;
	}

	/**
	 * Caches the label and grid found once at inflation, so reused rows skip findViewById.
	 */
	class PlaylistGroupHolder {
		View rootView;
		TextView labelView = null;
		ExpendGridView gridView = null;
	}

}
