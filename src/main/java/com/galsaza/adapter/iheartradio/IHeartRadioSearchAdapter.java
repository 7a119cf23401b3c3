/*
 * Keeps one list per result kind and exposes only the one resultType selects; getCount, getItem
 * and getView all read it through shown(). getView copies the title, description, image and, for
 * stations, the id from whichever model the row holds into a shared row layout, and a station that
 * is the current one gets the highlight colour. The like and row listeners capture the list that
 * was shown at bind time.
 */
package com.galsaza.adapter.iheartradio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.SearchArtistItem;
import com.galsaza.model.newiheartradio.model.SearchPodcastItem;
import com.galsaza.model.newiheartradio.model.SearchSongItem;
import com.galsaza.model.newiheartradio.model.SearchStationItem;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

import java.util.List;

/**
 * Search results of one kind at a time: resultType 1 stations, 2 artists, 3 songs, 4 podcasts.
 * A row tap goes to the item click callback, the like button to the select listener; both get
 * the row index and the shown list. In alarm mode the like button is hidden.
 */
public class IHeartRadioSearchAdapter extends IHeartRadioBaseAdapter {
	private final Fragment fragment;
	private int resultType = 1;
	private List<SearchStationItem> stations;
	private List<SearchArtistItem> artists;
	private List<SearchSongItem> songs;
	private List<SearchPodcastItem> podcasts;

	public IHeartRadioSearchAdapter(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setAlarmMode(boolean alarmMode) {
		setHideLikeButton(alarmMode);
	}

	/**
	 * No refresh is requested here; the new kind shows once a set method or notifyDataSetChanged
	 * runs.
	 */
	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	public void setStations(List<SearchStationItem> stations) {
		this.stations = stations;
		notifyDataSetChanged();
	}

	public void setArtists(List<SearchArtistItem> artists) {
		this.artists = artists;
		notifyDataSetChanged();
	}

	public void setSongs(List<SearchSongItem> songs) {
		this.songs = songs;
		notifyDataSetChanged();
	}

	public void setPodcasts(List<SearchPodcastItem> podcasts) {
		this.podcasts = podcasts;
		notifyDataSetChanged();
	}

	public void setOnItemClickCallback(ItemClickCallback callback) {
		setItemClickListener(callback);
	}

	public void setOnItemSelectListener(ItemSelectListener listener) {
		setLikeListener(listener);
	}

	/**
	 * Any value other than 2, 3 or 4, including 0, shows stations.
	 */
	private List<?> shown() {
		switch (resultType) {
			case 2: return artists;
			case 3: return songs;
			case 4: return podcasts;
			default: return stations;
		}
	}

	@Override
	public int getCount() {
		List<?> list = shown();
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers must stay within getCount, which is 0 when the shown list is null.
		return shown().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_n_item_radiodetails, null);
		// Captured so both listeners pass the list shown now, even if resultType changes before
		// the tap.
		final List list = shown();
		Object item = list.get(position);
		// Defaults leave an unknown item type as an empty row; stationId stays null for
		// non-stations, so only stations can be highlighted.
		String title = "", desc = "", image = "", stationId = null;
		if (item instanceof SearchStationItem) {
			SearchStationItem s = (SearchStationItem) item;
			title = s.title; desc = s.artist; image = s.artUrl; stationId = s.stationId;
		} else if (item instanceof SearchArtistItem) {
			SearchArtistItem s = (SearchArtistItem) item;
			// Artists have no description, so it stays empty.
			title = s.title; image = s.artUrl;
		} else if (item instanceof SearchSongItem) {
			SearchSongItem s = (SearchSongItem) item;
			title = s.title; desc = s.artist; image = s.imageUrl;
		} else if (item instanceof SearchPodcastItem) {
			SearchPodcastItem s = (SearchPodcastItem) item;
			title = s.title; desc = s.artist; image = s.artUrl;
		}
		TextView titleView = (TextView) v.findViewById(R.id.vtitle);
		titleView.setText(title);
		titleView.setTextColor(stationId != null && isCurrentStation(stationId) ? ThemeColors.highlightTextColor : ThemeColors.primaryTextColor);
		((TextView) v.findViewById(R.id.vdesc)).setText(desc);
		loadImage(fragment, (ImageView) v.findViewById(R.id.vicon), image);
		View like = v.findViewById(R.id.add2like);
		// INVISIBLE rather than GONE, so the button's space stays in the row.
		like.setVisibility(hideLikeButton ? View.INVISIBLE : View.VISIBLE);
		like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (likeListener != null) likeListener.onItemSelect(position, list);
			}
		});
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Row taps receive the same captured list as the like button.
				if (itemClickListener != null) itemClickListener.onItemClick(position, list);
			}
		});
		return v;
	}
}
