/*
 * Turns a "start-end" time window into a silent-upgrade request for one device, or cancels it. The
 * cancel path picks between a device command and the updater service according to
 * AppConfig.useDeviceSilenceUpgrade.
 */
package com.galsaza.utils.silentupgrade;

import com.galsaza.action.DeviceCommands;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.EmptyResultCallback;

import config.AppConfig;

public class SilentUpgradeDispatcher {
	
	/**
	 * 设置升级时间段允许的静默升级
	 */
	public static void startSilentUpgradeForVersions(DeviceItem device, String versions, final EmptyResultCallback callback){
		// Each early return skips the request and never calls the callback.
		if (device == null) {
			return;
		}
		if (StringUtils2.isEmpty(device.IP)) {
			return;
		}
		if (StringUtils2.isEmpty(versions)) {
			return;
		}
		
		// For "22:00-06:00", vs[0] is "22:00" and vs[1] is "06:00". A string without '-' gives one
		// part, so nothing is sent.
		final String[] vs = versions.split("-");
		if(vs != null && vs.length > 1){
			SilentUpgradeSender.startSilentUpgrade(device, vs[0], vs[1], callback);
		}
	}
	
	/**
	 * 取消或自动开关静默升级
	 */
	public static void cancelSilentUpgrade(DeviceItem device, final EmptyResultCallback callback){
		if(AppConfig.useDeviceSilenceUpgrade){
			// Both ends are "-1:-1", the same pair that SilentUpgradeSender.jsonToTimeRange reads
			// as no window.
			DeviceCommands.setSilenceUpgradeTime(device, "-1:-1_-1:-1", callback);
		}else{
			SilentUpgradeSender.cancelSilentUpgrade(device, callback);
		}
	}
}
