/*
 * Plain holder; type starts empty, so a station is of neither kind until type is set.
 */
package com.galsaza.model.newiheartradio.model;

/**
 * A station of the featured or live kind, as named by type.
 */
public class StationItem
{
	public String stationId = "";
	public String type = "";
	public String name = "";
	public String description = "";
	public String imageUrl = "";
}
