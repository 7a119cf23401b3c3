/*
 * Lists PodcastEpisode rows with title, artist and a formatted duration. matchesCurrentTrack
 * highlights the episode the selected device is playing. That method needs the device's album info
 * to match the episode's station id, song id, title and artist. A row click handler is attached
 * only if itemClickListener is already set when the row is bound. This adapter loads no images, so
 * it needs no fragment.
 */
package com.galsaza.adapter.iheartradio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.PodcastEpisode;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

import org.teleal.cling.model.DurationUtil;
import org.teleal.cling.support.playqueue.callback.util.SourceChecker;

import java.util.List;

public class StationListAdapter extends IHeartRadioBaseAdapter {
	/**
	 * Null until setItems runs. getCount treats null as empty, and getView expects it to be set.
	 */
	private List<PodcastEpisode> items = null;

	public StationListAdapter() {
	}

	public void setItems(List<PodcastEpisode> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the episode; callers needing data should use the list
		// passed to their listener.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EpisodeHolder holder = null;
		View vMain = convertView;
		if (vMain == null) {
			holder = new EpisodeHolder();
			vMain = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_episode_item, null);
			holder.titleView = (TextView) vMain.findViewById(R.id.title);
			holder.subtitleView = (TextView) vMain.findViewById(R.id.subtitle);
			holder.durationView = (TextView) vMain.findViewById(R.id.duration);
			holder.rootView = vMain;
			vMain.setTag(holder);
		} else
			holder = (EpisodeHolder) vMain.getTag();

		PodcastEpisode mItem = items.get(position);
		holder.titleView.setText(mItem.title);
		holder.subtitleView.setText(mItem.artist);
		// mItem.duration is passed unchanged to the cling DurationUtil formatter.
		holder.durationView.setText(DurationUtil.formatDuration(mItem.duration));

		if (matchesCurrentTrack(mItem)){
			holder.titleView.setTextColor(ThemeColors.highlightTextColor);
		} else {
			holder.titleView.setTextColor(ThemeColors.primaryTextColor);
		}
		holder.subtitleView.setTextColor(ThemeColors.secondaryTextColor);

		// Set itemClickListener before rows are bound; otherwise rows bound earlier get no
		// handler.
		if (itemClickListener != null) {
			vMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					itemClickListener.onItemClick(position, items);
				}
			});
		}

		return vMain;
	}

	/**
	 * Returns false unless a device is selected, its track source passes
	 * SourceChecker.isIHeartRadio, and albumInfo is an IHeartRadioAlbumInfo. After that, all four
	 * fields must match. song_id is joined with "" to form a string, so a numeric song_id of 42
	 * equals a songId of "42".
	 */
	protected boolean matchesCurrentTrack(PodcastEpisode mItem){
		DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
		if (selectedDevice == null) return false;
		DeviceInfoExt deviceInfoExt = selectedDevice.devInfoExt;
		if (!SourceChecker.isIHeartRadio(deviceInfoExt.getDlnaTrackSource())) return false;

		IHeartRadioAlbumInfo iHeartRadioAlbumInfo = null;
		if (deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo){
			iHeartRadioAlbumInfo = (IHeartRadioAlbumInfo)deviceInfoExt.albumInfo;
		}

		return iHeartRadioAlbumInfo != null &&
				mItem.stationId.equals(iHeartRadioAlbumInfo.StationID) &&
				mItem.songId.equals("" + iHeartRadioAlbumInfo.song_id) &&
				mItem.title.equals(iHeartRadioAlbumInfo.title) &&
				mItem.artist.equals(iHeartRadioAlbumInfo.artist);
	}

	/**
	 * Caches the three text views found once at inflation, and reused rows read them back through
	 * getTag.
	 */
	class EpisodeHolder {
		TextView titleView;
		TextView subtitleView;
		TextView durationView;
		View rootView;
	}
}
