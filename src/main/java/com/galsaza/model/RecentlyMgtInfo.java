/*
 * Pairs an album with list-row state: whether it is checked, whether it is visible and which View
 * shows it. A new instance is unchecked and hidden, with no album or view.
 */
package com.galsaza.model;

import android.view.View;

import java.io.Serializable;

public class RecentlyMgtInfo implements Serializable
{
	private boolean bChecked = false;
	private View   itemView = null;
	private AlbumInfo albumInfo = null;
	private boolean	 bVisible = false;
	
	public RecentlyMgtInfo()
	{
		
	}
	
	public void setChecked(boolean check)
	{
		this.bChecked = check;
	}
	
	public void setAlbumInfo(AlbumInfo info)
	{
		this.albumInfo = info;
	}
	
	public boolean getChecked()
	{
		return this.bChecked;
	}
	
	public AlbumInfo getAlbumInfo()
	{
		return this.albumInfo;
	}
	
	public void setItemView(View item)
	{
		this.itemView = item;
	}
	
	public View getItemView()
	{
		return this.itemView;
	}
	
	public void setVisibleItem(boolean visible)
	{
		this.bVisible = visible;
	}
	
	public boolean getVisibleItem()
	{
		return this.bVisible;
	}
	
}
