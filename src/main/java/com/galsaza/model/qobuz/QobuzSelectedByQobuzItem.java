/*
 * Holds one album entry of a selection list as public fields, each defaulting to "", 0 or false,
 * and converts it into a QobuzNewReleasesItem through coverReleaseItem. Callers set the fields
 * directly and convert afterwards; instances share no state.
 */
package com.galsaza.model.qobuz;

import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

public class QobuzSelectedByQobuzItem extends QobuzBaseItem{
	public String title = "";
	/**
	 * tracks_count and media_count are int and duration and qobuz_id are long; the converter
	 * passes them across unchanged.
	 */
	public int    tracks_count=0;
	public String image_thumbnail ="";
	public String image_small = "";
	public String image_large = "";
	public int    media_count = 0;
	public long   duration = 0;
	public long   qobuz_id = 0;
	public String maximum_sampling_rate = "";
	public String maximum_bit_depth = "";
	public String popularity = "";
	public String streamable_at = "";
	public String id = "";
	public String artist_name="";
	public String artist_id ="";
	public int artist_albums_count = 0;
	public String artist_slug = "";
	public String label_name= "";
	public int label_id = 0;
	public int label_albums_count = 0;
	public int label_supplier_id = 0;
	public String label_slug = "";
	public String released_at = "";
	public boolean purchasable = false;
	public boolean streamable = false;
	public boolean previewable = false;
	public boolean sampleable = false;
	public boolean downloadable = false;
	public boolean displayable = false;
	public String genre_name = "";
	public int    genre_id = 0;
	public String genre_color = "";
	public String genre_slug = "";
	public int 	  index = 0;
	public boolean hires=false;
	
	public QobuzSelectedByQobuzItem(){
		
	}
	
	/**
	 * Builds a fresh item from the argument alone, ignoring this instance, so a null argument
	 * fails with NullPointerException at item.title. Twenty-six fields are copied one by one;
	 * image_thumbnail, image_small, index and the six availability flags (purchasable, streamable,
	 * previewable, sampleable, downloadable, displayable) are left out and keep the new item's
	 * starting values.
	 */
	public QobuzNewReleasesItem coverReleaseItem(QobuzSelectedByQobuzItem item){
		QobuzNewReleasesItem rItem = new QobuzNewReleasesItem();
		
		rItem.title = item.title;
		rItem.tracks_count = item.tracks_count;
		rItem.image_large = item.image_large;
		rItem.media_count = item.media_count;
		rItem.duration = item.duration;
		rItem.qobuz_id = item.qobuz_id;
		rItem.maximum_sampling_rate = item.maximum_sampling_rate;
		rItem.maximum_bit_depth = item.maximum_bit_depth;
		rItem.popularity = item.popularity;
		rItem.streamable_at = item.streamable_at;
		rItem.id = item.id;
		rItem.artist_name = item.artist_name;
		rItem.artist_id = item.artist_id;
		rItem.artist_albums_count = item.artist_albums_count;
		rItem.artist_slug = item.artist_slug;
		rItem.label_name = item.label_name;
		rItem.label_id = item.label_id;
		rItem.label_albums_count = item.label_albums_count;
		rItem.label_supplier_id = item.label_supplier_id;
		rItem.label_slug = item.label_slug;
		rItem.released_at = item.released_at;
		rItem.genre_name = item.genre_name;
		rItem.genre_id = item.genre_id;
		rItem.genre_color = item.genre_color;
		rItem.genre_slug = item.genre_slug;
		rItem.hires = item.hires;
		return rItem;
	}
}
