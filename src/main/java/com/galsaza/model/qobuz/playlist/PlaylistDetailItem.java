/*
 * Holds one playlist track together with its album's details, flattened into album_-prefixed
 * strings, and converts it two ways. coverReleaseItem builds a QobuzNewReleasesItem describing the
 * album, and convertAlbums builds an AlbumInfo describing the track for playback. Both read from
 * the argument rather than this object. Both parse a numeric string only after SsidUtils.isNumeric
 * accepts it, leaving the target's default when it does not.
 */
package com.galsaza.model.qobuz.playlist;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils2;

public class PlaylistDetailItem extends QobuzBaseItem {
	// track
	public String id = "";
	public String composer_id = "";
	public String composer_name = "";
	public String title = "";
	public String duration = "";
	public String performers = "";
	/**
	 * The album_ fields feed the album-level result of coverReleaseItem; the unprefixed fields
	 * after them describe the track itself.
	 */
	public String album_tracks_count = "";
	public String album_genre_id = "";
	public String album_genre_slug = "";
	public String album_genre_color = "";
	public String album_genre_name = "";
	public String album_id = "";
	public String album_title = "";
	public String album_duration = "";
	public String album_released_at = "";
	public String album_media_count = "";
	public String album_image_small = "";
	public String album_image_large = "";
	public String album_image_thumbnail = "";
	public String album_label_id = "";
	public String album_label_albums_count = "";
	public String album_label_name = "";
	public String album_label_supplier_id = "";
	public String album_artist_id = "";
	public String album_artist_slug = "";
	public String album_artist_albums_count = "";
	public String album_artist_name = "";
	public String album_qobuz_id = "";
	public String album_popularity = "";
	public boolean album_purchasable = false;
	public boolean album_streamable = false;
	public boolean album_previewable = false;
	public boolean album_sampleable = false;
	public boolean album_downloadable = false;
	public boolean album_displayable = false;
	public String album_purchasable_at = "";
	public String album_streamable_at = "";
	public String album_maximum_sampling_rate = "";
	public String album_maximum_bit_depth = "";
	public boolean album_hires = false;

	public String performer_id = "";
	public String performer_name = "";
	public String media_copyright = "";
	public String media_number = "";
	public String copyright = "";
	public String track_number = "";
	public String version = "";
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
	 * position, created_at and playlist_track_id are playlist-entry values, and neither conversion
	 * uses them.
	 */
	public String position = "";
	public String created_at = "";
	public String playlist_track_id = "";

	/**
	 * Fills only album-level fields of the result; popularity, the label ids and counts, and the
	 * availability flags keep their defaults. The streaming date, bit depth, sampling rate and
	 * hires flag come from the track-level fields, not their album_ counterparts.
	 */
	public QobuzNewReleasesItem coverReleaseItem(PlaylistDetailItem detailItem) {
		QobuzNewReleasesItem newReleaseDetailAlbumInfoItem = new QobuzNewReleasesItem();
		newReleaseDetailAlbumInfoItem.title = detailItem.album_title;
		newReleaseDetailAlbumInfoItem.artist_name = detailItem.album_artist_name;
		newReleaseDetailAlbumInfoItem.released_at = detailItem.album_released_at;
		newReleaseDetailAlbumInfoItem.label_name = detailItem.album_label_name;
		// Each numeric field is guarded by SsidUtils.isNumeric, so a value it rejects leaves the
		// default 0 instead of reaching the parser. For example, album_duration "245" gives 245,
		// while a rejected value keeps duration at 0.
		if (SsidUtils.isNumeric(detailItem.album_duration)) {
			newReleaseDetailAlbumInfoItem.duration = Long.parseLong(StringUtils2.isEmpty(detailItem.album_duration)  ? "0" : detailItem.album_duration);
		}
		newReleaseDetailAlbumInfoItem.image_large = detailItem.album_image_large;
		if (SsidUtils.isNumeric(detailItem.album_tracks_count)) {
			newReleaseDetailAlbumInfoItem.tracks_count = Integer.parseInt(StringUtils2.isEmpty(detailItem.album_tracks_count) ? "0" : detailItem.album_tracks_count);
		}
		if (SsidUtils.isNumeric(detailItem.album_media_count)) {
			newReleaseDetailAlbumInfoItem.media_count = Integer.parseInt(StringUtils2.isEmpty(detailItem.album_media_count) ? "0" : detailItem.album_media_count);
		}
		if (SsidUtils.isNumeric(detailItem.album_qobuz_id)) {
			// qobuz_id is a long but is parsed with Integer.parseInt, so a value that isNumeric
			// accepts yet exceeds the int range throws NumberFormatException.
			newReleaseDetailAlbumInfoItem.qobuz_id = Integer.parseInt(StringUtils2.isEmpty(detailItem.album_qobuz_id) ? "0" : detailItem.album_qobuz_id);
		}
		newReleaseDetailAlbumInfoItem.id = detailItem.album_id;
		newReleaseDetailAlbumInfoItem.streamable_at = detailItem.streamable_at;
		newReleaseDetailAlbumInfoItem.maximum_bit_depth = detailItem.maximum_bit_depth;
		newReleaseDetailAlbumInfoItem.maximum_sampling_rate = detailItem.maximum_sampling_rate;
		newReleaseDetailAlbumInfoItem.genre_name = detailItem.album_genre_name;
		if (SsidUtils.isNumeric(detailItem.album_genre_id)) {
			newReleaseDetailAlbumInfoItem.genre_id = Integer.parseInt(StringUtils2.isEmpty(detailItem.album_genre_id) ? "0" : detailItem.album_genre_id);
		}

		newReleaseDetailAlbumInfoItem.artist_id = detailItem.album_artist_id;
		newReleaseDetailAlbumInfoItem.artist_slug = detailItem.album_artist_slug;
		newReleaseDetailAlbumInfoItem.genre_slug = detailItem.album_genre_slug;
		newReleaseDetailAlbumInfoItem.hires = detailItem.hires;
		return newReleaseDetailAlbumInfoItem;
	}

	/**
	 * Returns an AlbumInfo with only defaults when the argument is not a PlaylistDetailItem.
	 * Artist and album ids are set only when their strings pass SsidUtils.isNumeric.
	 */
	@Override
	public AlbumInfo convertAlbums(QobuzBaseItem baseItem) {
		AlbumInfo infoItem = new AlbumInfo();
		if (baseItem instanceof PlaylistDetailItem) {
			PlaylistDetailItem item = (PlaylistDetailItem) baseItem;

			infoItem.title = item.title;
			infoItem.artist = item.album_artist_name;
			// creator repeats the album artist name, so both fields hold the same value.
			infoItem.creator = infoItem.artist;
			if (SsidUtils.isNumeric(item.album_artist_id)) {
				infoItem.Singer_ID = Long.parseLong(item.album_artist_id);
			}
			if (SsidUtils.isNumeric(item.album_id)) {
				infoItem.album_id = Long.parseLong(item.album_id);
			}
			infoItem.sourceType = "Qobuz";
			infoItem.playUri = "wiimu_search://" + item.id;
			if (SsidUtils.isNumeric(item.id)) {
				infoItem.song_id = Long.parseLong(item.id);
			}
			// The track's cover art is taken from the album's large image.
			infoItem.albumArtURI = item.album_image_large;
		}
		return infoItem;
	}

}
