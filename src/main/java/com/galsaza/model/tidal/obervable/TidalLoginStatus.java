/*
 * Adds loggedOut, starting false, to the inherited loggedIn flag.
 */
package com.galsaza.model.tidal.obervable;

/**
 * Tidal's sign-in state: loggedOut is set when the user signed out on purpose.
 */
public class TidalLoginStatus extends LoginStatus {
	public boolean loggedOut = false;
}
