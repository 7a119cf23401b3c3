/*
 * Plain holder; id, title and imageUrl all start empty.
 */
package com.galsaza.model.newiheartradio.model;

/**
 * An entry of the Perfect For list: a title with an image.
 */
public class IHeartRadioEntry
{
	public String id = "";
	public String title = "";
	public String imageUrl = "";
}
