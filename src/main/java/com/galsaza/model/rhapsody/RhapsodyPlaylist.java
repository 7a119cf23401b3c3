/*
 * Playlist record with artists, tracks held as RhapsodyMenuItem entries, categories, owner, dates
 * and image fields.
 */
package com.galsaza.model.rhapsody;

import java.util.List;

public class RhapsodyPlaylist 
{
	public List<RhapsodyArtist> artists;
	public List<RhapsodyMenuItem> tracks;
	public List<RhapsodyCategory> categories;
	public String ownerId;
	/**
	 * The only private field; read and write it through getDescription and setDescription.
	 */
	private String description;
	public String imageId;
	public String title;
	public String owner;
	public String lastUpdated;
	public String createdDate;
	public String updatedDate;
	public String shareUrl;
	public String imageUrl;
	
	public RhapsodyPlaylist()
	{
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
}
