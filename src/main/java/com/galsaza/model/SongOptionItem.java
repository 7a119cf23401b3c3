/*
 * Describes one song option entry: its type code, icon, title and flags for visible and enabled.
 */
package com.galsaza.model;

import java.io.Serializable;

public class SongOptionItem implements Serializable
{
	/**
	 * Type codes run from -1 (none) to 9. option_Type starts at OPTION_NONE, and a new item is
	 * hidden but enabled.
	 */
	public final static byte OPTION_NONE = -1;
	public final static byte OPTION_DEL = 0;	
	public final static byte OPTION_DOWNLOAD_CURRENT = 1;	
	public final static byte OPTION_DOWNLOAD_SONGLIST = 2;	
	public final static byte OPTION_FAVORITE = 3;
	public final static byte OPTION_CUS_LIST = 4;
	
	public final static byte OPTION_NEXT_PLAY = 5;
	public final static byte OPTION_SINGER = 6;
	public final static byte OPTION_ALBUM = 7;
	
	public final static byte OPTION_UNFAVORITE = 8;

	public final static byte OPTION_PRESET = 9;
	
	
	
	public byte option_Type = -1;
	public int icon_ID =0;
	public String strTitle = "";
	public boolean bVisible = false;
	public boolean bEnable = true;
	
	public SongOptionItem()
	{
		
	}
	
}
