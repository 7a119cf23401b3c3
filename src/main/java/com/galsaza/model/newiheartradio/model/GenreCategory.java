/*
 * Plain holder whose string fields all start empty rather than null, with no behaviour of its own.
 */
package com.galsaza.model.newiheartradio.model;

/**
 * A podcast of a genre category.
 */
public class GenreCategory
{
	public String id = "";
	public String stationId = "";
	public String episodeId = "";
	public String title = "";
	public String name = "";
	public String artist = "";
	public String imageUrl = "";
}
