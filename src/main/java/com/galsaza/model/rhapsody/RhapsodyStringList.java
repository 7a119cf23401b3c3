/*
 * Wrapper around a growable string list, created empty so values is not null after construction.
 */
package com.galsaza.model.rhapsody;

import java.util.ArrayList;

public class RhapsodyStringList 
{
	public ArrayList<String> values = new ArrayList<String>();
	public RhapsodyStringList()
	{
	}
}
