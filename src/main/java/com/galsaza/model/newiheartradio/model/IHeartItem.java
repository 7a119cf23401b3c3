/*
 * Recently played station holder that feeds AbstractStationMatcher through the two overrides,
 * which supply stationId and description; the other fields are plain public data that start empty,
 * and selected starts false.
 */
package com.galsaza.model.newiheartradio.model;

/**
 * A station from the user's recently played list. kind is LR, CR or CT like a favorite's type;
 * radioId is the seed (artist, show) id the station was made from.
 */
public class IHeartItem extends AbstractStationMatcher
{
	public String id = "";
	public String type = "";
	public String kind = "";
	public String subType = "";
	public String category = "";
	public String stationId = "";
	public String radioId = "";
	public String contentId = "";
	public String artistId = "";
	public String trackId = "";
	public String podcastId = "";
	public String moodId = "";
	public String name = "";
	public String description = "";
	public String subLabel = "";
	public String imageUrl = "";
	public boolean selected = false;

	/**
	 * Returns stationId rather than radioId, the seed id, to the base class.
	 */
	@Override
	protected String getStationId()
	{
		return stationId;
	}

	@Override
	public String getDescription()
	{
		return description;
	}
}
