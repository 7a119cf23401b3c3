/*
 * Holds one firmware status reply decoded from JSON. parse sets each field only when its key is
 * present, so missing keys leave 0 or null. It returns null when the body is not valid JSON or a
 * present value cannot be read as the expected type.
 */
package com.galsaza.action.firmware;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStatus {
	/**
	 * status is the code FirmwareUpdater's poller branches on; its completion check reads count
	 * and downloadCount.
	 */
	public int status;
	public int count;
	public int downloadCount;
	public int totalSize;
	public int downloadedSize;
	public int checkedSize;
	public int progress;
	public String name;
	public String version;
	public String newVersion;
	public int writtenSize;
	/**
	 * JSON keys map as follows: dcount to downloadCount, tsize to totalSize, dsize to
	 * downloadedSize, csize to checkedSize, ver to version, new_ver to newVersion, and wsize to
	 * writtenSize.
	 */
	public static UpdateStatus parse(String message) {

		UpdateStatus us = new UpdateStatus();
		try {
			JSONObject statusObj = new JSONObject(message);
			if(statusObj.has("status")) {
                us.status = statusObj.getInt("status");
            }
            if(statusObj.has("count")) {
                us.count = statusObj.getInt("count");
            }
            if(statusObj.has("dcount")) {
                us.downloadCount = statusObj.getInt("dcount");
            }
            if(statusObj.has("tsize")) {
                us.totalSize = statusObj.getInt("tsize");
            }
            if(statusObj.has("dsize")) {
                us.downloadedSize = statusObj.getInt("dsize");
            }
            if(statusObj.has("csize")) {
                us.checkedSize = statusObj.getInt("csize");
            }
            if(statusObj.has("progress")) {
                us.progress = statusObj.getInt("progress");
            }
            if(statusObj.has("name")) {
                us.name = statusObj.getString("name");
            }
            if(statusObj.has("ver")) {
                us.version = statusObj.getString("ver");
            }
            if(statusObj.has("new_ver")) {
                us.newVersion = statusObj.getString("new_ver");
            }
            if(statusObj.has("wsize")) {
                us.writtenSize = statusObj.getInt("wsize");
            }
			return us;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}	
	
}
