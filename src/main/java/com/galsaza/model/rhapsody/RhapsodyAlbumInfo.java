/*
 * Turns a track, playlist, station or album record into an AlbumInfo through four static convert
 * overloads, each building a fresh RhapsodyAlbumInfo. Every overload sets cover art URI, title and
 * artist. The track overload also derives a numeric song id and a play URI. The track, station and
 * album overloads keep the source object on the result. The Id string fields start empty and none
 * of these overloads sets them.
 */
package com.galsaza.model.rhapsody;

import com.galsaza.model.AlbumInfo;

public class RhapsodyAlbumInfo extends AlbumInfo 
{
	public static final String PlayUrl = "wiimu_search://";
	public RhapsodyTrack RhapsodyTracks;
	public RhapsodyAlbum RhapsodyAlbum;
	public RhapsodyStation RhapsodyStation;
	
	public String TrackId = "";
	public String ArtistId = "";
	public String AlbumId = "";
	public String StationId = "";
	/**
	 * Throws NullPointerException if album or artist is missing, and NumberFormatException if the
	 * text after the first dot is not a whole number.
	 */
	public static AlbumInfo convert(RhapsodyTrack btrack, String vendor)
	{
		RhapsodyAlbumInfo albinfo = new RhapsodyAlbumInfo();
		albinfo.albumArtURI = String.format("http://direct.rhapsody.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", btrack.album.albumId);
		albinfo.title = btrack.title; // track
		albinfo.artist = btrack.artist.name; // artist
		albinfo.album = btrack.album.title; // album
		
		// the numeric song id follows the first dot of the track id
		int pos = btrack.trackId.indexOf(".")+1;
		// For trackId "Tra.5678" pos is 4, giving "5678", song_id 5678 and playUri PlayUrl
		// followed by 5678; with no dot, indexOf gives -1, pos becomes 0 and the whole id is
		// parsed.
		String trackId = btrack.trackId.substring(pos);
		albinfo.Singer_ID = 0;
		albinfo.song_id = Long.parseLong(trackId);
		albinfo.album_id = 0;
		albinfo.playUri = PlayUrl + trackId;
		albinfo.sourceType = vendor;
		albinfo.albumArtURI = String.format("http://direct.rhapsody.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", btrack.album.albumId);
		albinfo.RhapsodyTracks = btrack;
		return albinfo;
	}
	
	/**
	 * Sets only cover art from imageId, title and an empty artist.
	 */
	public static AlbumInfo convert(RhapsodyPlaylist bpl)
	{
		RhapsodyAlbumInfo albinfo = new RhapsodyAlbumInfo();
		albinfo.albumArtURI = String.format("http://direct-ns.rhapsody.com/imageserver/v2/playlists/%s/albums/images/500x500.jpeg?montage=1x1", bpl.imageId);
		albinfo.title = bpl.title;
		albinfo.artist = ""; // artist
		return albinfo;
	}

	/**
	 * Cover art comes straight from the station image, so a null image throws
	 * NullPointerException.
	 */
	public static AlbumInfo convert(RhapsodyStation bpl)
	{
		RhapsodyAlbumInfo albinfo = new RhapsodyAlbumInfo();
		albinfo.albumArtURI = bpl.image.url;
		albinfo.title = bpl.title;
		albinfo.artist = bpl.artistName; // artist
		
		albinfo.RhapsodyStation = bpl;
		return albinfo;
	}

	public static AlbumInfo convert(RhapsodyAlbum br)
	{
		RhapsodyAlbumInfo albinfo = new RhapsodyAlbumInfo();
		albinfo.albumArtURI = String.format("http://direct.rhapsody.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", br.albumId);
		albinfo.title = br.title;
		albinfo.artist = br.artistName; // artist
		albinfo.RhapsodyAlbum = br;
		return albinfo;
	}
	
	
	
}
