/*
 * getEncryptedToken takes the token plus the app and partner credentials, serial number and
 * language, and returns the token argument; the other arguments are not read.
 */
package com.galsaza.model.vtuner;

/**
 * Plain Java stand-in for the native VTunerTokenJni library, which makes the encrypted token
 * vTuner requests carry; that library is outside code that can't be had. It passes the token on
 * as it is given.
 */
public class VTunerGetToken
{
	public static String getEncryptedToken(String encryptedToken, String appId, String appSecret,
			String serialNo, String partnerId, String partnerKey, String lang) {
		return encryptedToken;
	}
}
