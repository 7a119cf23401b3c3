/*
 * Row holder whose three public fields are set once by the constructor; type is stored as given,
 * so a caller must pass 0 or 1 itself.
 */
package com.galsaza.model.newiheartradio;

/**
 * A row of the iHeartRadio settings list. type 0 is a section heading, 1 an entry; value is the
 * text shown on the right of an entry, or null.
 */
public class IHeartRadioMenuItem
{
	public String title;
	public int type;
	public String value;

	public IHeartRadioMenuItem(String title, int type, String value)
	{
		this.title = title;
		this.type = type;
		this.value = value;
	}
}
