/*
 * Station record with descriptive, logo and feature-flag fields, plus a converter that turns one
 * station into an AlbumInfo for playback. The converter takes the title from the name and the
 * album from the location. It puts one fixed label in creator, artist and source. Art comes from
 * LogoPl and song_id from StationId.
 */
package com.galsaza.model.vtuner;

import com.galsaza.model.AlbumInfo;

import org.teleal.cling.support.playqueue.callback.SourceQueueXml.PlayUrlEncoding;

public class VTunerStationItem extends VTunerBaseItem 
{
	public long  StationId = 0; 
	public String  StationName = ""; 
	public String  StationUrl = ""; 
	public String  StationDesc = ""; 
	public String  StationFormat = ""; 
	public String  IconFormat = ""; 
	public String  StationLocation = ""; 
	public String  StationBandWidth = ""; 
	public int   Relia = 0; 
	public String  StationMime = ""; 
	public String  Bookmark = ""; 
	public String  Logo = ""; 
	public String  Lang = ""; 
	public String  IconLang = ""; 
	public int   Sound = 0; 

	public String  IconLocation = ""; 
	public String  HURL = ""; 
	public boolean  HasSchedule = false; 
	public boolean  HasPod = false; 
	public boolean  HasNet = false; 
	public boolean  SocialTw = false; 
	public boolean  SocialFb = false; 

	public boolean  SimF = false; 
	public int  O = 0; 

	public String  LogoPl = ""; 
	
	
	public VTunerStationItem()
	{
	}

	public static AlbumInfo covert2AlbumInfo(VTunerStationItem btrack)
	{
		AlbumInfo albinfo = new AlbumInfo();
		albinfo.album = btrack.StationLocation; // album
		albinfo.title = btrack.StationName; // track
		
		albinfo.album_id = 0;
		albinfo.creator = "vTuner";
		albinfo.artist = "vTuner"; // artist
		albinfo.sourceType = "vTuner";
		
		albinfo.albumArtURI = btrack.LogoPl;
		
		String playuri = btrack.StationUrl;
		// urls with the ex45v= parameter need an encrypted token appended to it
		if (playuri.contains("ex45v="))
		{
			// A fresh token is computed on every conversion through the shared VTunerTokerItem.
			String strtk = VTunerTokerItem.getInstance().vTuner_initialize();
			// The whole URL is decoded first, then replace puts the token after every ex45v=
			// marker, e.g. ?ex45v=&id=7 becomes ?ex45v=<token>&id=7; URLs without the marker are
			// kept as given, undecoded.
			String tmp = PlayUrlEncoding.decode(playuri);
			tmp = tmp.replace("ex45v=", "ex45v="+strtk);
			playuri = tmp;
		}
		
		albinfo.playUri = playuri;
		albinfo.song_id = btrack.StationId;
		return albinfo;
	}
}
