/*
 * Menu tree node: parent and children link nodes both ways, items holds categories and selected
 * marks the chosen node.
 */
package com.galsaza.model.rhapsody;

import java.util.List;

public class RhapsodyMenuItem 
{
	public List<RhapsodyCategory> items = null;
	public String type = "";
	public String id = "";
	public String name = "";
	public String imageUrl = "";
	public RhapsodyMenuItem parent = null;
	public List<RhapsodyMenuItem> children = null;
	
	public boolean selected = false;
	public RhapsodyMenuItem()
	{
	}

}
