/*
 * Artist holder built on QobuzBaseItem; the album list is declared over QobuzBaseItem, so it
 * accepts any subclass, and albums_count starts as the text "0", which must be parsed before it
 * can be used as a number.
 */
package com.galsaza.model.qobuz.artist;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An artist as Qobuz's artist/get returns it with its albums: the header data and the album
 * list (ArtistAlbumTracks items) and the biography. albums_count is the text of a number; artist is inherited.
 */
public class ArtistAlbumItem extends QobuzBaseItem {
	public String id = "";
	public String name = "";
	public String albums_count = "0";
	public String image_extralarge = "";
	/** The artist's biography, as HTML. */
	public String biography_content = "";
	public List<QobuzBaseItem> mArtistAlbumTrackses = new ArrayList<QobuzBaseItem>();
}
