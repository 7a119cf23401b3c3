/*
 * Holds a user's session, profile and API host, plus string constants for status messages.
 * countryCode defaults to "US", and apiUrl copies IHeartUrls.apiHost at construction, so later
 * changes to that static don't reach existing objects.
 */
package com.galsaza.model.newiheartradio;

import java.io.Serializable;

import com.galsaza.action.iheart.IHeartUrls;

public class NIHeartRadioGetUserInfoItem implements Serializable
{
	public static final String LOGIN = "Auto_Define";
	public static final String Not_Login = "not login";
	public static final String Action_Timeout = "action timeout";
	
	// msg
	public String msg = "";
	
	// name
	public String name = "";
	
	// sessionId,profileId
	public String sessionId = "";
	public String profileId = "";
	
	// customRadio
	public String customRadio = "";
	
	// countryCode
	public String countryCode = "US";
	
	// apiUrl
	public String apiUrl = IHeartUrls.apiHost;
}
