/*
 * Adds the sign-in specific fields to the base reply's msg; all of them start as empty strings.
 */
package com.galsaza.model.tidal;

/**
 * Reply of a Tidal sign-in; subStatus and userMessage come from Tidal when it refuses the
 * account. userName and userpwd are kept for the login form.
 */
public class TiDalLoginItem extends TiDalLoginBaseItem {
	public String status = "";
	public String subStatus = "";
	public String userMessage = "";
	public String userName = "";
	public String userpwd = "";
}
