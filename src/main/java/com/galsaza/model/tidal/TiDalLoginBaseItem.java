/*
 * Serializable holder; msg starts empty until a reply fills it.
 */
package com.galsaza.model.tidal;

import java.io.Serializable;

/**
 * Reply of a Tidal sign-in or sign-out made through the speaker.
 */
public class TiDalLoginBaseItem implements Serializable {
	public String msg = "";
}
