/*
 * Holds the fields of an artist search result (id, title and art URL), each defaulting to empty.
 */
package com.galsaza.model.newiheartradio.model;

public class SearchArtistItem
{
	public String artistId = "";
	public String title = "";
	public String artUrl = "";
}
