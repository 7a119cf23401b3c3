/*
 * Holds the result of a sign-up call in one lazily created shared instance. The error and
 * first-error details are flattened into prefixed fields, next to the session and profile ids and
 * the account flags.
 */
package com.galsaza.model.newiheartradio;

import java.io.Serializable;

public class NIHRSignUpItem implements Serializable
{
	public String errors_description="";
	public int errors_code=0;
	public String errors_debugInfo ="";
	public int errors_httpCode=0;
	public int duration = 0;
	public boolean success = false;
	public String sessionId = "";
	public String profileId = "";
	public String countryCode = "";
	public String accountType = "";
	public String oauths = "";
	public boolean newUser = false;
	
	// firstError
	public String firstError_description="";
	public int firstError_code=0;
	public String firstError_debugInfo ="";
	public int firstError_httpCode=0;
	
	private static NIHRSignUpItem instance = null;
	
	@Override
	public String toString()
	{
		return "IHRLoginItem [sessionId="+ sessionId + ", profileId=" + profileId + "]";
	}
	
	private NIHRSignUpItem()
	{
	}
	
	/**
	 * The first call creates the object and every later call returns that same one, so values
	 * written by one caller are still there for the next.
	 */
	public static NIHRSignUpItem getInstance()
	{
		if (instance == null)
		{
			instance = new NIHRSignUpItem();
		}
		return instance;
	}
}
