/*
 * Named integer value; value starts at 0 and name at null.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyValueItem 
{
	public String name; 
	public int value = 0;
	
	public RhapsodyValueItem()
	{
	}
}
