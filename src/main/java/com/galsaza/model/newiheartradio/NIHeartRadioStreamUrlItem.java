/*
 * Plain reply holder; both skip counts stay at 0 until a reply sets them.
 */
package com.galsaza.model.newiheartradio;

/**
 * Reply of a custom station request: the station id and how many skips are left today and this
 * hour.
 */
public class NIHeartRadioStreamUrlItem
{
	public String stationId = "";
	public int daySkipsRemaining = 0;
	public int hourSkipsRemaining = 0;
}
