/*
 * Plain holder of public string fields, each starting empty so an unfilled value reads as "" and
 * not null.
 */
package com.galsaza.model.newiheartradio.model;

/**
 * A song search result. trackId builds the track station preset URL; artistId the artist station.
 */
public class SearchSongItem
{
	public String id = "";
	public String trackId = "";
	public String artistId = "";
	public String title = "";
	public String artist = "";
	public String imageUrl = "";
}
