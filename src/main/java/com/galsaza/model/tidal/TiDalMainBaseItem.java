/*
 * Serializable list entry holder. covert2This builds a new item field by field, so a page that
 * changes its copy's flags or name leaves the source item untouched; the string fields are shared
 * between the two, which Java's immutable strings make harmless.
 */
package com.galsaza.model.tidal;

import java.io.Serializable;

/**
 * An entry of a Tidal list page: a home menu row, a genre, a category tab or an artist. path
 * names it in Tidal's URLs; the has* flags tell which kinds of content it holds.
 */
public class TiDalMainBaseItem implements Serializable {
	public String name = "";
	public String path = "";
	public long id = 0;
	public int img_id = 0;
	public String imgUrl = "";
	/** True on the home list's account row, which offers logout. */
	public boolean bLogitem = false;
	public boolean hasTracks = false;
	public boolean hasPlaylists = false;
	public boolean hasAlbums = false;
	public boolean hasArtists = false;

	/** A copy of src, so a page can keep and change its own item. */
	public static TiDalMainBaseItem covert2This(TiDalMainBaseItem src) {
		// Starts from a default item, so every field keeps its default if the source is missing.
		TiDalMainBaseItem item = new TiDalMainBaseItem();
		// A null source yields a fresh default item instead of null, so callers never need a null
		// check on the result.
		if (src == null)
			return item;
		item.name = src.name;
		item.path = src.path;
		item.id = src.id;
		item.img_id = src.img_id;
		item.imgUrl = src.imgUrl;
		item.bLogitem = src.bLogitem;
		item.hasTracks = src.hasTracks;
		item.hasPlaylists = src.hasPlaylists;
		item.hasAlbums = src.hasAlbums;
		item.hasArtists = src.hasArtists;
		return item;
	}
}
