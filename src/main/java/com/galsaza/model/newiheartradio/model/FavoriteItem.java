/*
 * Favorite station holder that plugs into AbstractStationMatcher through the two overrides, which
 * supply its stationId and its description. Every other field is plain public data that starts
 * empty, and selected starts false.
 */
package com.galsaza.model.newiheartradio.model;

/**
 * A station in the user's iHeartRadio favorites. type is LR (live), CR (custom) or CT (podcast);
 * category and subType hold the seed kind of a custom station (ARTIST, TRACK, MOOD, ...).
 */
public class FavoriteItem extends AbstractStationMatcher
{
	public String id = "";
	public String type = "";
	public String subType = "";
	public String category = "";
	public String stationType = "";
	public String seedType = "";
	public String stationId = "";
	public String contentId = "";
	public String artistId = "";
	public String trackId = "";
	public String showId = "";
	public String podcastId = "";
	public String genreId = "";
	public String moodId = "";
	public String featuredStationId = "";
	public String name = "";
	public String description = "";
	public String sublabel = "";
	public String imageUrl = "";
	public boolean selected = false;

	/**
	 * Supplies stationId, not id or contentId, as the station id the base class works with.
	 */
	@Override
	protected String getStationId()
	{
		return stationId;
	}

	/**
	 * The description doubles as the image URL once a podcast's image has been looked up.
	 */
	@Override
	public String getDescription()
	{
		return description;
	}
}
