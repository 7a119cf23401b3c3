/*
 * Holds one row's display data for the speaker info list. Every field is public and starts empty
 * or zero, so a row is built by setting only the fields it needs.
 */
package com.galsaza.model;

/**
 * A row of the speaker's info page: a section header (id -1) or a setting with its title and
 * value. style 1 shows an arrow, 2 a "new" mark; id 10 is the Wi-Fi password row, which keeps
 * the network's secure mode, SSID and SSID strategy.
 */
public class ArtistFragment {
	public int id = 0;
	public String title = "";
	public String value = "";
	public int style = 0;
	public boolean selectable = false;
	public boolean visible = false;
	public String secureMode = "";
	public String ssid = "";
	public String ssidStrategy = "";
}
