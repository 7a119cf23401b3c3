/*
 * Stores the time of the last silent upgrade for each network SSID in the app's private
 * SharedPreferences. The lazily created singleton passes each call to the nested
 * SilentUpgradePrefs. That class opens a preferences file named after the SSID, such as
 * "home_silence_upgrade" for SSID "home", and keeps a single key in it.
 */
package com.galsaza.utils.silentupgrade;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

public class SilentUpgradeManager {
	private static SilentUpgradeManager instance;
	
	private SilentUpgradeManager(){}
	
	public static SilentUpgradeManager getInstance(){
		if (instance == null) {
			instance = new SilentUpgradeManager();
		}
		return instance;
	}
	
	public void saveLastUpgradeTime(String lastUpgradeTime, String ssid){
		SilentUpgradePrefs.saveLastUpgradeTime(lastUpgradeTime, ssid);
	}
	
	public String getLastUpgradeTime(String ssid){
		String ret = SilentUpgradePrefs.getLastUpgradeTime(ssid);
		return ret;
	}
	
	private static class SilentUpgradePrefs{
		/**
		 * Reassigned on every call, so it only ever points at the file of the most recent SSID
		 * used.
		 */
		private static SharedPreferences prefs;
		
		public static String getLastUpgradeTime(String ssid){
			prefs = WAApplication.instance.getSharedPreferences(ssid + "_silence_upgrade", Context.MODE_PRIVATE);
			// Returns "" when no time has been saved for this SSID.
			String ret = prefs.getString("last_silence_upgrade_time", "");
			return ret;
		}
		
		public static void saveLastUpgradeTime(String lastUpgradeTime, String ssid){
			prefs = WAApplication.instance.getSharedPreferences(ssid + "_silence_upgrade", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			// clear() drops every other key in this SSID's file, so only the last upgrade time
			// remains after the write.
			edit.clear();
			edit.putString("last_silence_upgrade_time", lastUpgradeTime);
			// commit() writes synchronously before returning.
			edit.commit();
		}
	}
}
