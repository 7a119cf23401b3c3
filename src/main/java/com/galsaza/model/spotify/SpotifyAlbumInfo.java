/*
 * AlbumInfo variant adding skiplimit, an integer that starts at 0.
 */
package com.galsaza.model.spotify;

import com.galsaza.model.AlbumInfo;

public class SpotifyAlbumInfo extends AlbumInfo {
	public int skiplimit = 0;
}
