/*
 * Sends a device's silent OTA time command by appending either a single start time or a start-end
 * range to the command URL. The raw reply goes to the caller's callback.
 */
package com.galsaza.action.firmware;

import com.galsaza.action.devicecommand.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpClient;

public class SilenceUpdater {
	
	public static void requestSilenceUpdate(final DeviceItem device, String startTime, EmptyResultCallback callback) {
		String mUrl = DeviceCommands.setMvRemoteSilenceOtaTime(device);
		String url = mUrl + startTime;
		HttpClient client = HttpClient.forDevice(device);
		AppLogger.log("MUZO-UI", "SilenceUpdateUrl: " + url);
		client.getAsync(url, callback);
	}
	
	public static void requestSilenceUpdate(final DeviceItem device, String startTime, String endTime, EmptyResultCallback callback) {
		String mUrl = DeviceCommands.setMvRemoteSilenceOtaTime(device);
		// Example: "22:30" and "06:30" give the suffix "22:30-06:30". Both times are appended as
		// given, with no encoding or UTC conversion.
		String url = mUrl + startTime + "-" + endTime;
		HttpClient client = HttpClient.forDevice(device);
		AppLogger.log("MUZO-UI", "SilenceUpdateUrl: " + url);
		client.getAsync(url, callback);
	}
}
