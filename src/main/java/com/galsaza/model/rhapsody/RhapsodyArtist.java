/*
 * Artist record with an id, a display name and a genre category.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyArtist 
{
	public RhapsodyCategory genre;
	public String artistId;
	public String name;
}
