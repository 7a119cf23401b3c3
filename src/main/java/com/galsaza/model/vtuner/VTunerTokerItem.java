/*
 * Singleton that reads the device Wi-Fi MAC address once, on first use, and turns it into the
 * serial number used to build request tokens.
 */
package com.galsaza.model.vtuner;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galsaza.action.vtuner.VTunerUrls;
import com.galsaza.app.WAApplication;

import java.io.Serializable;

/**
 * Supplies the token vTuner requests carry, from VTunerGetToken.
 */
public class VTunerTokerItem implements Serializable
{
    public  String EncryptedToken = "";
	public String macAddress="";
	
	private static VTunerTokerItem instance = null;

	public static VTunerTokerItem getInstance() {
		if (instance == null) {
			instance = new VTunerTokerItem();
		}
		return instance;
	}

	private VTunerTokerItem() {
		// WAApplication.instance must already be set before the first getInstance call, since the
		// Wi-Fi service is looked up through it.
		WifiManager wifi = (WifiManager) WAApplication.instance
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wifi.getConnectionInfo();
		macAddress = wInfo.getMacAddress();
	}

	public String vTuner_initialize() {
		String serialNo="";
		// Strips colons and dashes, so ab:cd-ef becomes abcdef; the serial is then sent along with
		// EncryptedToken, the app and partner values and the fixed language code eng.
		String mac = macAddress.replaceAll(":", "");
		serialNo = mac.replaceAll("-", "");
		String strToken = VTunerGetToken.getEncryptedToken(EncryptedToken,
				VTunerUrls.getAppId(), VTunerUrls.getAppSecret(), serialNo,
				VTunerUrls.getPartnerId(), VTunerUrls.getPartnerKey(), "eng");
		return strToken;
	}

}
