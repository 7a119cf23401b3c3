/*
 * Plain holder for one album record with its owner, string values, image, tracks, artist and ids;
 * every object field starts null.
 */
package com.galsaza.model.rhapsody;

import java.util.List;

public class RhapsodyAlbum 
{
	public RhapsodyUserInfo user = null; 
	public RhapsodyStringList stringValues = null;
	public RhapsodyImage image = null;
	
	public List<RhapsodyTrack> tracks;
	public long timestamp;
	public String albumId;
	
	public RhapsodyArtist artist = null;
	public String artistName;
	
	public String imageId;
	public String title;
	
	public RhapsodyAlbum()
	{
	}
}
