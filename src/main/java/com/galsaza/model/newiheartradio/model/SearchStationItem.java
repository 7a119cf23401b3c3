/*
 * Station search result; stationId keys the live-station preset URL in IHeartRadioAlbumInfo.
 */
package com.galsaza.model.newiheartradio.model;

public class SearchStationItem
{
	public String stationId = "";
	public String title = "";
	public String artist = "";
	public String artUrl = "";
}
