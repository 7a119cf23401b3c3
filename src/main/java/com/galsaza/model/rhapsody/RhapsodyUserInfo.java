/*
 * User record with an id and a display name, both empty strings by default.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyUserInfo 
{
	public String userId = "";
	public String displayName = "";
	
	public RhapsodyUserInfo()
	{
	}
}
