/*
 * Track record; RhapsodyAlbumInfo.convert reads its artist, album, title and the numeric part of
 * trackId after the first dot.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyTrack 
{

	public RhapsodyArtist artist;
	public RhapsodyAlbum album;
	public RhapsodyCategory genre;
	public String title;
	public String trackId;
	public String duration;
	public String version;
	public int trackNumber;

	public RhapsodyTrack()
	{
	}
}
