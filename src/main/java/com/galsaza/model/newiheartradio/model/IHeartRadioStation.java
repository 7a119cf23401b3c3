/*
 * Plain live station holder; every string starts empty except stationType, which starts as "LIVE",
 * so a station nobody fills in still reads as live.
 */
package com.galsaza.model.newiheartradio.model;

/**
 * A live radio station. entryId is the id the favorites calls take; logoUrl and imageUrl hold the
 * same logo.
 */
public class IHeartRadioStation
{
	public String id = "";
	public String stationId = "";
	public String entryId = "";
	public String title = "";
	public String name = "";
	public String description = "";
	public String imageUrl = "";
	public String logoUrl = "";
	public String stationName = "";
	public String stationType = "LIVE";
}
