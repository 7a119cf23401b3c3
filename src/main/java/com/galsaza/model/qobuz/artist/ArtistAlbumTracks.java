/*
 * Holds one album from an artist's album list as flat string and boolean fields, and converts it
 * into a QobuzNewReleasesItem so the album can be handled as that type. Counts and ids arrive as
 * strings and are parsed to int during conversion. Text, image, genre and label fields are copied
 * unchanged.
 */
package com.galsaza.model.qobuz.artist;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class ArtistAlbumTracks extends QobuzBaseItem {
	public String id = "";

	public String genre_id = "";
	public String genre_slug = "";
	public String genre_color = "";
	public String genre_name = "";
	/**
	 * Integer list that starts empty; coverReleaseItem does not copy it to the result.
	 */
	public List<Integer> pathList = new ArrayList<Integer>();

	public String tracks_count = "";
	public String title = "";
	public String released_at = "";
	public String duration = "";
	public String media_count = "";
	public String image_small = "";
	public String image_large = "";
	public String image_thumbnail = "";
	public String label_id = "";
	public String label_slug = "";
	public String label_supplier_id = "";
	public String label_albums_count = "";
	public String label_name = "";
	public String artist_id = "";
	public String artist_picture = "";
	public String artist_image = "";
	public String artist_slug = "";
	public String artist_albums_count = "";
	public String artist_name = "";

	public String qobuz_id = "";
	public String popularity = "";
	/**
	 * These availability flags default to false and are not carried into the converted item; hires
	 * is the only flag that is.
	 */
	public boolean purchasable = false;
	public boolean streamable = false;
	public boolean previewable = false;
	public boolean sampleable = false;
	public boolean downloadable = false;
	public boolean displayable = false;
	public String purchasable_at = "";
	public String streamable_at = "";
	public String maximum_sampling_rate = "";
	public String maximum_bit_depth = "";
	public boolean hires = false;

	/**
	 * Reads every value from the argument, not from this object, and builds a new item on each
	 * call. Each numeric string that StringUtils2 reports empty is replaced by "0" before parsing,
	 * so an empty tracks_count gives 0 and "12" gives 12. A non-empty value that is not a whole
	 * number, such as "12.5", makes Integer.parseInt throw NumberFormatException, and then no item
	 * is returned.
	 */
	public QobuzNewReleasesItem coverReleaseItem(ArtistAlbumTracks item) {
		QobuzNewReleasesItem mQobuzNewReleasesItem = new QobuzNewReleasesItem();
		mQobuzNewReleasesItem.title = item.title;
		mQobuzNewReleasesItem.tracks_count = Integer.parseInt(StringUtils2.isEmpty(item.tracks_count) ? "0"
				: item.tracks_count);
		mQobuzNewReleasesItem.image_large = item.image_large;
		mQobuzNewReleasesItem.media_count = Integer.parseInt(StringUtils2.isEmpty(item.media_count) ? "0"
				: item.media_count);
		mQobuzNewReleasesItem.duration = Integer.parseInt(StringUtils2.isEmpty(item.duration) ? "0" : item.duration);
		// The target is a long, but Integer.parseInt is used, so a value above 2147483647 throws
		// instead of widening.
		mQobuzNewReleasesItem.qobuz_id = Integer
				.parseInt(StringUtils2.isEmpty(item.qobuz_id) ? "0" : item.qobuz_id);

		mQobuzNewReleasesItem.maximum_sampling_rate = item.maximum_sampling_rate;
		mQobuzNewReleasesItem.maximum_bit_depth = item.maximum_bit_depth;

		// popularity stays a string, so an empty value is stored as "" and is never parsed.
		mQobuzNewReleasesItem.popularity = StringUtils2.isEmpty(item.popularity) ? "" : item.popularity;
		mQobuzNewReleasesItem.streamable_at = item.streamable_at;

		mQobuzNewReleasesItem.id = item.id;
		mQobuzNewReleasesItem.artist_name = item.artist_name;
		mQobuzNewReleasesItem.artist_id = item.artist_id;
		mQobuzNewReleasesItem.artist_albums_count = Integer.parseInt(StringUtils2.isEmpty(item.artist_albums_count) ? "0"
				: item.artist_albums_count);
		mQobuzNewReleasesItem.artist_slug = item.artist_slug;
		mQobuzNewReleasesItem.label_name = item.label_name;
		mQobuzNewReleasesItem.label_id = Integer
				.parseInt(StringUtils2.isEmpty(item.label_id) ? "0" : item.label_id);
		mQobuzNewReleasesItem.label_albums_count = Integer.parseInt(StringUtils2.isEmpty(item.label_albums_count) ? "0"
				: item.label_albums_count);
		mQobuzNewReleasesItem.label_supplier_id = Integer
				.parseInt(StringUtils2.isEmpty(item.label_supplier_id) ? "0" : item.label_supplier_id);
		mQobuzNewReleasesItem.label_slug = item.label_slug;
		mQobuzNewReleasesItem.released_at = item.released_at;
		mQobuzNewReleasesItem.genre_name = item.genre_name;
		mQobuzNewReleasesItem.genre_id = Integer
				.parseInt(StringUtils2.isEmpty(item.genre_id) ? "0" : item.genre_id);
		mQobuzNewReleasesItem.genre_color = item.genre_color;
		mQobuzNewReleasesItem.genre_slug = item.genre_slug;
		mQobuzNewReleasesItem.hires = item.hires;

		return mQobuzNewReleasesItem;
	}
}
