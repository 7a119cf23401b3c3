/*
 * Decides whether an entry, identified by a station id its subclass supplies, is what the selected
 * device is playing now. isCurrentStation returns true only when the id is non-empty, a device is
 * selected, SourceChecker accepts its track source, and its albumInfo is an IHeartRadioAlbumInfo
 * with an equal StationID; every other case gives false.
 */
package com.galsaza.model.newiheartradio.model;

import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;

import org.teleal.cling.support.playqueue.callback.util.SourceChecker;

public abstract class AbstractStationMatcher
{
	protected abstract String getStationId();
	
	public boolean isCurrentStation()
	{
		String itemStationId = getStationId();
		if(TextUtils.isEmpty(itemStationId))
			return false;
			
		DeviceItem deviceItem = WAApplication.instance.selectedDevice;
		if (deviceItem == null)
			return false;
		
		DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
		boolean isStreaming = SourceChecker.isIHeartRadio(deviceInfoExt.getDlnaTrackSource());
		if(isStreaming)
		{
			IHeartRadioAlbumInfo album = null;
			if(deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo)
			{
				album = (IHeartRadioAlbumInfo)deviceInfoExt.albumInfo;
			}
			
			return album != null && album.StationID.equals(itemStationId);
		}
		
		return false;
	}
	
	public String getDescription()
	{
		return "";
	}
}
