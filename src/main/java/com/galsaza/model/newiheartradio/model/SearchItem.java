/*
 * Generic search result with id, title and artist strings, all empty by default.
 */
package com.galsaza.model.newiheartradio.model;

public class SearchItem
{
	public String itemId = "";
	public String itemTitle = "";
	public String itemArtist = "";
}
