/*
 * Plain holder of public string fields that all start empty, so a field the source never fills
 * reads as "" and never as null.
 */
package com.galsaza.model.newiheartradio.model;

/**
 * A recommendation on the For You page. contentType (LIVE, ARTIST, LINK, ...) tells how it plays.
 */
public class ForYouItem
{
	public String id = "";
	public String type = "";
	public String contentType = "";
	public String contentId = "";
	public String stationId = "";
	public String title = "";
	public String subtitle = "";
	public String name = "";
	public String description = "";
	public String imageUrl = "";
	public String linkUrl = "";
}
