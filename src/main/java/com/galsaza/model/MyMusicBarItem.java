/*
 * Describes one music bar: its type, name, icon by id and by resource name, its album list and a
 * validity flag that starts false.
 */
package com.galsaza.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyMusicBarItem implements Serializable
{
	public MyMusicBarType musicBarType;
	public int barCapacity = 0;
	public int barIconId = 0;
	public String barName;
	
	public boolean valid = false;
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isValid() {
		return valid;
	}

	public void setBarIconResName(String barIconResName) {
		this.barIconResName = barIconResName;
	}
	public String barIconResName = "";
	public List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
	
	public MyMusicBarItem(MyMusicBarType musicType, String barName, int barIconId,String iconName) {
		this.musicBarType = musicType;
		this.barName = barName;
		this.barIconId = barIconId;
		this.barIconResName = iconName;
	}
	
	/**
	 * Keeps barCapacity equal to the list size, or 0 for a null list. setBarCapacity can later set
	 * it apart from the list.
	 */
	public void setAlbumInfos(List<AlbumInfo> albumInfos) {
		this.albumInfos = albumInfos;
		this.barCapacity = (albumInfos == null)?0:(albumInfos.size());
	}
	
	public void setBarCapacity(int barCapacity) {
		this.barCapacity = barCapacity;
	}
	
}
