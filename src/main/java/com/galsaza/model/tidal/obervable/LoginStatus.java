/*
 * Serializable holder; loggedIn stays false until the sender sets it.
 */
package com.galsaza.model.tidal.obervable;

import java.io.Serializable;

/**
 * Sign-in state carried by a login MessageItem.
 */
public class LoginStatus implements Serializable {
	public boolean loggedIn = false;
}
