/*
 * Tidal row holder built on AlbumInfo, with two static converters. covert2AlbumInfo turns a row
 * into a play queue track, and covert2TracksBaseItem turns a queue entry back into an album row.
 */
package com.galsaza.model.tidal;

import com.galsaza.model.AlbumInfo;

/**
 * A Tidal track, album or artist row as Tidal's API lists it; song_id is its Tidal id and
 * imgUrl its cover at the size asked for.
 */
public class TiDalTracksBaseItem extends AlbumInfo {
	public String imgUrl = "";
	/** Kind of the row: tracks, albums, playlists or artists. */
	public String contentType = "tracks";
	public int numberOfTracks = 0;

	/** The track as the play queue takes it; null for a null item. */
	public static AlbumInfo covert2AlbumInfo(TiDalTracksBaseItem item) {
		if (item == null)
			return null;
		AlbumInfo info = new AlbumInfo();
		info.title = item.title;
		info.artist = item.artist;
		// creator gets the same value as artist.
		info.creator = item.artist;
		info.album = item.album;
		info.albumArtURI = item.imgUrl;
		info.duration = item.duration;
		info.song_id = item.song_id;
		info.album_id = item.album_id;
		info.Singer_ID = item.Singer_ID;
		// sourceType is fixed to "Tidal" on every converted track.
		info.sourceType = "Tidal";
		// playUri is the song id as text: a song_id of 12345 gives playUri "12345".
		info.playUri = "" + item.song_id;
		return info;
	}

	/** The row of an album picked from the play queue: its album id becomes song_id. */
	public static TiDalTracksBaseItem covert2TracksBaseItem(AlbumInfo info) {
		TiDalTracksBaseItem item = new TiDalTracksBaseItem();
		// A null info still yields a non-null row that keeps the defaults, contentType "tracks"
		// included.
		if (info == null)
			return item;
		// title takes the album name, not a track title, because the row stands for the album.
		item.title = info.album;
		item.album = info.album;
		item.artist = info.artist;
		item.imgUrl = info.albumArtURI;
		// song_id and album_id both hold the album id, matching the contentType "albums" set
		// below.
		item.song_id = info.album_id;
		item.album_id = info.album_id;
		item.Singer_ID = info.Singer_ID;
		item.contentType = "albums";
		item.sourceType = "Tidal";
		return item;
	}
}
