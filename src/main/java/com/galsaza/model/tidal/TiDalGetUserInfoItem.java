/*
 * Serializable account holder; every string starts empty except countryCode, which starts as "US",
 * so calls made before a reply still carry a country.
 */
package com.galsaza.model.tidal;

import java.io.Serializable;

/**
 * The Tidal account the speaker is signed in with. msg is "Auto_Define" when signed in,
 * "not login" or "action timeout" otherwise; sessionId and countryCode go with each API call.
 */
public class TiDalGetUserInfoItem implements Serializable {
	public String msg = "";
	public String username = "";
	public String picture = "";
	public String userId = "";
	public String sessionId = "";
	public String countryCode = "US";
}
