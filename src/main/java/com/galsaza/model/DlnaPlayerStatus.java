/*
 * Keeps a player's DLNA state in private fields, with getters only for play status and track
 * source. It also offers static helpers that convert between second counts and clock strings.
 */
package com.galsaza.model;

import java.io.Serializable;

public class DlnaPlayerStatus implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Minutes are not capped at 60. Example: 3725 s gives hours 1, rest 125, min 2, sec 5, min_t
	 * 62 and "62:05".
	 */
	public static String getTimeTick(long time){
		long hours = time / 3600; 
		long rest = time - 3600 * hours; 
		
		long min = rest / 60; 
		long sec = rest - 60 * min; 
		
		long min_t = min + hours * 60;
		
		String retString =String.format("%02d:%02d", min_t, sec);
		return retString;
	}

	/**
	 * Parses "H:M:S" or "M:S" and drops anything after a dot in each part. Example: "01:02:03.5"
	 * gives 3723 and "4:05" gives 245. Any other part count gives 0, and a non-numeric part makes
	 * Long.parseLong throw.
	 */
	public static long fromTimeString(String timeString){
		String[] tsStrings = timeString.split(":");
		if (tsStrings.length<=0) {
			return 0;
		}
		for (int i = 0; i < tsStrings.length; i++) {
			String str = tsStrings[i];
			if (str.contains(".")) {
				str = str.substring(0, str.indexOf("."));
			}
			tsStrings[i] = str;
		}
		long toRet = 0;
		if (tsStrings.length==3) {
			toRet = Long.parseLong(tsStrings[0]) * 3600 + Long.parseLong(tsStrings[1]) * 60 + Long.parseLong(tsStrings[2])*1;
		}else if (tsStrings.length==2) {
			toRet = Long.parseLong(tsStrings[0]) * 60 + Long.parseLong(tsStrings[1])*1;
		}
		return toRet;
	}
	
	/**
	 * Pads parts below 10 with one zero and omits a zero hour. Example: 65 gives "01:05", 3725
	 * gives "01:02:05".
	 */
	public static String toTimeString(long time) {
		long hours = time / 3600; 
		long rest = time % 3600; 
		
		long min = rest / 60; 
		long sec = rest % 60; 
		
		String seconds = (sec<10)?"0":"";
		String mins = (min<10)?"0":"";
		String hourss = (hours<10)?"0":"";
		
		String strRet = "";
		if (hours<=0) {
			strRet = mins + min + ":" + seconds + + sec;
		}else {
			strRet = hourss + hours + ":" + mins + min + ":" + seconds + sec;
		}
		
		
		return strRet;
	}
	
	/**
	 * Uses uncapped minutes: 3725 gives "62:05".
	 */
	public static String getTimeTotal(long time){
		long min = time / 60; 
		long sec = time % 60; 
				
		String retString =String.format("%02d:%02d", min, sec);
		return retString;
	}
	
	private int DlnaPlayMode = 0 ;
	private int DlnaCurrentVolume = 1;
	private String DlnaCurrentTrackURI = "";
	private long DlnaTotalTime;
	private long DlnaTickTime;
	private boolean DlnaDesireMute = false;
	private String DlnaAlbumArtURI = "";
	private int DlnaChannel = 0;
	private String DlnaPlayStatus = "STOPPED";
	
	public AlbumInfo albumInfo = new AlbumInfo();
	public AlbumInfo nextAlbumInfo = new AlbumInfo();
	private String DlnaPlayMedium = "SONGLIST-LOCAL";
	private String DlnaTrackSource = "";
	
	public String getDlnaPlayStatus() {
		return DlnaPlayStatus;
	}

	public String getDlnaTrackSource() {
		return DlnaTrackSource;
	}
}
