/*
 * Adds uuid, starting empty, to the track row fields it inherits.
 */
package com.galsaza.model.tidal;

/**
 * A Tidal playlist row; playlists are named by uuid rather than by a numeric id.
 */
public class TiDalPlaylistsTracksItem extends TiDalTracksBaseItem {
	public String uuid = "";
}
