package com.galsaza.model.easylink;

/**
 * One row of the speaker set-up mode list.
 */
public class SpeakerSelectModeItem {
	/** Drawable resource id of the row's icon. */
	public int id_icon;
	/** The row's text. */
	public String strContext;
	/** The row's background colour. */
	public int color_bg;
	/** Which set-up mode the row stands for. */
	public int mode;
	/** Start of the network name the speaker's own access point has in this mode. */
	public String ssid;
}
