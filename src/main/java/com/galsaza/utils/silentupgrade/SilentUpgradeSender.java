/*
 * Sets up and cancels a device's silent-upgrade window and converts its times between local time
 * and UTC. startSilentUpgrade turns the local "HH:mm" start and end into UTC with
 * convertTimeOffset. Depending on AppConfig.useDeviceSilenceUpgrade, it then sends them as one
 * "start_end" string through DeviceCommands or as two values through SilenceUpdater.
 * cancelSilentUpgrade always goes through SilenceUpdater with an empty value. convertUtcToLocal
 * turns a stored UTC "HH:mm" back into local time for display. jsonToTimeRange reduces a JSON
 * reply holding start and end to the same "start-end" form that
 * SilentUpgradeDispatcher.startSilentUpgradeForVersions splits. Neither of the two-time senders
 * checks the format of its input. A value without ':' or with a non-numeric part throws from
 * convertTimeOffset.
 */
package com.galsaza.utils.silentupgrade;

import android.text.TextUtils;

import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.firmware.SilenceUpdater;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.EmptyResultCallback;

import config.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SilentUpgradeSender {
	/**
	 * 设定静默升级的时间范围
	 */
	public static void startSilentUpgrade(DeviceItem device, String startTime, String endTime, final EmptyResultCallback callback){
		AppLogger.log("ACME-UI", "开始设置静默升级");
		
		// Both ends are converted with the current offset, so a window that crosses midnight keeps
		// its length.
		String start = convertTimeOffset(startTime);
		String end = convertTimeOffset(endTime);
		if(AppConfig.useDeviceSilenceUpgrade){
			DeviceCommands.setSilenceUpgradeTime(device, start + "_" + end, callback);		
		}else{
			SilenceUpdater.requestSilenceUpdate(device, start, end, callback);
		}
	}
	
	/**
	 * 取消静默升级
	 */
	public static void cancelSilentUpgrade(DeviceItem device, final EmptyResultCallback callback){
		AppLogger.log("ACME-UI", "取消静默升级");
		SilenceUpdater.requestSilenceUpdate(device, "", callback);
	}
	
	/**
	 * 将本地时间转为UTC时间
	 * @param dateTime 本地时间 (HH:mm)
	 * @return UTC时间
	 */
	private static String convertTimeOffset(String dateTime) {		
		TimeZone utcZone = TimeZone.getTimeZone("UTC+0");
		SimpleDateFormat utcFormat = new SimpleDateFormat("HH:mm");
		utcFormat.setTimeZone(utcZone);
		
		// Current wall-clock time in UTC, later split into hours and minutes.
		String utcTimeString = utcFormat.format(new Date());
		
		String[] un = utcTimeString.split(":");
		
		final Date currentDate = new Date(System.currentTimeMillis());
		
		// Date.getHours and getMinutes use the default zone, so these two differences make up the
		// UTC-minus-local offset. In UTC+8 at local 14:30, UTC is 06:30, which gives -8 hours and
		// 0 minutes.
		int offsetPrefix = Integer.parseInt(un[0]) - currentDate.getHours();
		int offsetPost = Integer.parseInt(un[1]) - currentDate.getMinutes();
		
		String[] dts = dateTime.split(":");
		offsetPrefix += Integer.parseInt(dts[0]);
		// Continuing that example, an input of "22:15" gives 14 and 15, and "03:00" gives -5 and
		// 0.
		offsetPost += Integer.parseInt(dts[1]);
		
		// 分钟越界时向小时进位
		if(offsetPost < 0){
			offsetPost = offsetPost + 60;
			// In UTC+5:30 at local 12:00, UTC is 06:30, so the offset is -6 hours and +30 minutes.
			// An input of "10:45" then gives 75 minutes, which becomes 15 and carries one hour,
			// returning "5:15".
			offsetPrefix = offsetPrefix - 1;
		}else if(offsetPost > 59){
			offsetPost = offsetPost - 60;
			offsetPrefix = offsetPrefix + 1;
		}
		
		// One wrap keeps the hour in 0..23, so -5 becomes 19. Numbers are not zero-padded, and
		// "03:00" in UTC+8 returns "19:0".
		if(offsetPrefix > 23){
			offsetPrefix = offsetPrefix - 24;
		}else if(offsetPrefix < 0){
			offsetPrefix = offsetPrefix + 24;
		}
		
		return offsetPrefix + ":" + offsetPost;
	}
	
	/**
	 * UTC time to local time
	 */
	public static String convertUtcToLocal(String utc){
		// Empty or null input returns "" without parsing.
		if (StringUtils2.isEmpty(utc)) {
			return "";
		}
		TimeZone utcZone = TimeZone.getTimeZone("UTC+0");
		TimeZone loclaZone = TimeZone.getDefault();
		
		SimpleDateFormat utcFormat = new SimpleDateFormat("HH:mm");
		utcFormat.setTimeZone(utcZone);
		
		SimpleDateFormat locaFormat = new SimpleDateFormat("HH:mm");
		locaFormat.setTimeZone(loclaZone);
		Date d = null;
		try {
			// Parsing only "HH:mm" puts the date on 1 January 1970 UTC, so the local zone's offset
			// on that day can differ from today's.
			d = utcFormat.parse(utc);
			
			// If the local zone uses daylight time, the time is shifted by the difference between
			// the local offset in effect now and the one for the parsed date.
			if(loclaZone.useDaylightTime()){
				d = new Date(d.getTime() + loclaZone.getOffset(System.currentTimeMillis()) - loclaZone.getOffset(d.getTime()));
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		// Parsing succeeded, so d is set here.
		return locaFormat.format(d);
	}
	
	/**
	 * Returns "" when the JSON is empty or invalid, when start or end is missing, or when both
	 * equal "0:0" or both equal "-1:-1". Otherwise {"start":"14:15","end":"22:0"} gives
	 * "14:15-22:0".
	 */
	public static String jsonToTimeRange(String json){
		if(TextUtils.isEmpty(json)){
			return "";
		}
		
		String dateRange = "";
		try {
			final JSONObject jObj = new JSONObject(json);
			if(jObj.has("start") && jObj.has("end")){
				final String start = jObj.getString("start");
				final String end = jObj.getString("end");
				// Both sentinel branches are empty, so dateRange stays "".
				if("0:0".equals(start) && "0:0".equals(end)){
				}else if ("-1:-1".equals(start) && "-1:-1".equals(end)){
				}else{
					dateRange += jObj.getString("start");
					dateRange += "-";
					dateRange += jObj.getString("end");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return dateRange;
	}
}
