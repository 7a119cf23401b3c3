/*
 * Row holder filled by its one constructor; the constructor's index argument lands in position,
 * and viewType is stored without being checked against the four values.
 */
package com.galsaza.model.newiheartradio.model;

import com.galsaza.model.AlbumInfo;

/**
 * A row of the My Stations list: viewType 0 and 2 are the favorites and recent headers, 1 and 3
 * their stations; position is the station's place in its own list.
 */
public class StationListItem
{
	public int viewType;
	public AlbumInfo item;
	public int position;

	public StationListItem(int viewType, AlbumInfo item, int index)
	{
		this.viewType = viewType;
		this.item = item;
		this.position = index;
	}
}
