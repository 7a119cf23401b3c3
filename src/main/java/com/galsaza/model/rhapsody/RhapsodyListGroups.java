/*
 * Four grouped result lists, all typed as RhapsodyArtist lists and null until assigned, so check
 * before iterating.
 */
package com.galsaza.model.rhapsody;

import java.util.List;

public class RhapsodyListGroups 
{
	public List<RhapsodyArtist> artists = null;
	public List<RhapsodyArtist> albums = null;
	public List<RhapsodyArtist> stations = null;
	public List<RhapsodyArtist> playlists = null;
	public RhapsodyListGroups()
	{
	}
}
