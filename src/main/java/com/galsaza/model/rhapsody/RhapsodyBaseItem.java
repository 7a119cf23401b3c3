/*
 * Base record giving subclasses title, subtitle and summary, each an empty string at first.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyBaseItem 
{
	public String  title = ""; 
	public String  subtitle = ""; 
	public String  summary = ""; 
	
	public RhapsodyBaseItem()
	{
	}
}
