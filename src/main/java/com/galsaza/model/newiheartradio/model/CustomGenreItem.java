/*
 * Plain holder of string fields, each starting empty so an unset value reads as "" rather than
 * null.
 */
package com.galsaza.model.newiheartradio.model;

/**
 * A custom-radio entry of a genre; id seeds the artist station it starts.
 */
public class CustomGenreItem
{
	public String id = "";
	public String stationId = "";
	public String title = "";
	public String name = "";
	public String description = "";
	public String imageUrl = "";
}
