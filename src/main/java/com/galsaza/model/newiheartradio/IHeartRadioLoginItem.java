/*
 * Plain result holder built on IHRExtraItem; every string starts empty and success starts false,
 * so a field a reply never fills keeps those defaults.
 */
package com.galsaza.model.newiheartradio;

/**
 * Result of an iHeartRadio login on the speaker. token is empty (or "null") when the login was
 * refused; account and password are what the user typed, kept to fill the form next time.
 */
public class IHeartRadioLoginItem extends IHRExtraItem
{
	public String token = "";
	public String account = "";
	public String password = "";
	public boolean success = false;
	public String errors_description = "";
}
