/*
 * Minimal pair of an id and a name, both null until set.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyIdName 
{
	public String id; 
	public String name;
}
