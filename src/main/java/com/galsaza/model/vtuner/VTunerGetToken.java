package com.galsaza.model.vtuner;

/**
 * Stand-in for the native VTunerTokenJni library, which makes the encrypted token vTuner
 * stream URLs carry. The library is not part of this build: the method stays native, as the
 * System.loadLibrary call in VTunerTokerItem expects.
 */
public class VTunerGetToken
{
	public static native String getEncryptedToken(String encryptedToken, String appId, String appSecret,
			String serialNo, String partnerId, String partnerKey, String lang);
}
