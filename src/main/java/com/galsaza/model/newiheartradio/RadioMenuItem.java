/*
 * Row holder; every new row has an empty title and opened false.
 */
package com.galsaza.model.newiheartradio;

/**
 * A row of the iHeartRadio slide menu. opened marks the row whose page was opened.
 */
public class RadioMenuItem
{
	public String title = "";
	public boolean opened = false;
}
