/*
 * Holds one similar-artist entry and converts it into a QobuzNewReleasesItem, reusing that
 * album-oriented type's fields to carry artist data.
 */
package com.galsaza.model.qobuz.artist;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.utils.StringUtils2;

public class SimilarArtistItem extends QobuzBaseItem {
	public String id = "";
	public String name = "";
	public String slug = "";

	public String albums_count = "";
	public String media_count = "";
	public String picture = "";

	public String image_small = "";
	public String image_medium = "";
	public String image_large = "";
	public String image_extralarge = "";
	public String image_mega = "";
	public boolean hires = false;
	
	/**
	 * Reads from the argument rather than this object. The artist name fills both title and
	 * artist_name. id fills id and artist_id, and its parsed value fills qobuz_id. Empty numeric
	 * strings become 0; non-numeric ones make Integer.parseInt throw NumberFormatException.
	 */
	public QobuzNewReleasesItem coverReleaseItem(SimilarArtistItem item)
	{
		QobuzNewReleasesItem mQobuzNewReleasesItem = new QobuzNewReleasesItem();
		mQobuzNewReleasesItem.title = item.name;
		mQobuzNewReleasesItem.artist_name = item.name;
		mQobuzNewReleasesItem.image_large = item.image_large;
		// albums_count goes into tracks_count, so an artist with "25" albums gets tracks_count 25.
		mQobuzNewReleasesItem.tracks_count = Integer.parseInt(StringUtils2.isEmpty(item.albums_count) ? "0" : item.albums_count);
		mQobuzNewReleasesItem.media_count = Integer.parseInt(StringUtils2.isEmpty(item.media_count) ? "0" : item.media_count);
		mQobuzNewReleasesItem.qobuz_id =  Integer.parseInt(StringUtils2.isEmpty(item.id) ? "0" : item.id);
		mQobuzNewReleasesItem.id = item.id;
		mQobuzNewReleasesItem.artist_id = item.id;
		mQobuzNewReleasesItem.artist_slug =item.slug;
		mQobuzNewReleasesItem.genre_slug = item.slug;
		mQobuzNewReleasesItem.hires = item.hires; 
		return mQobuzNewReleasesItem;
	}
}
