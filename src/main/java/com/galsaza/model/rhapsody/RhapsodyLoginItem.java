/*
 * Login result adding token, expiry, user and catalog strings to the inherited title, subtitle and
 * summary, all starting empty.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyLoginItem extends RhapsodyBaseItem 
{
	public String access_token = ""; 
	public String refresh_token = "";
	public String expires_in = "";
	public String token_type = "";
	public String username = "";
	public String first_name = "";
	public String last_name = "";
	public String guid = "";
	public String catalog = "";

	public RhapsodyLoginItem()
	{
	}
	
	/**
	 * Prints only this class's fields in name='value' form; the inherited fields are left out, and
	 * a field set to null prints as null.
	 */
	@Override
	public String toString() {
		return "RhapsodyLoginItem{" +
				"access_token='" + access_token + '\'' +
				", refresh_token='" + refresh_token + '\'' +
				", expires_in='" + expires_in + '\'' +
				", token_type='" + token_type + '\'' +
				", username='" + username + '\'' +
				", first_name='" + first_name + '\'' +
				", last_name='" + last_name + '\'' +
				", guid='" + guid + '\'' +
				", catalog='" + catalog + '\'' +
				'}';
	}
}
