/*
 * Directory holder whose constructor sets ItemType to "Dir"; its strings start empty and DirCount
 * starts at 0.
 */
package com.galsaza.model.vtuner;

/**
 * A vTuner directory: its title and the URL that lists its entries.
 */
public class VTunerDirItem extends VTunerBaseItem
{
	public String Title = "";
	public String UrlDir = "";
	public String UrlDirBackUp = "";
	public int DirCount = 0;

	public VTunerDirItem()
	{
		ItemType = "Dir";
	}
}
