/*
 * Podcast search result; showId fills the show-station preset URL in IHeartRadioAlbumInfo.
 */
package com.galsaza.model.newiheartradio.model;

public class SearchPodcastItem
{
	public String showId = "";
	public String title = "";
	public String artist = "";
	public String artUrl = "";
}
