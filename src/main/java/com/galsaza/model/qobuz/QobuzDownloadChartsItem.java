/*
 * Carries one chart entry as public fields that a caller fills directly, each starting at "", 0 or
 * false rather than null. coverReleaseItem then maps the entry onto a new QobuzNewReleasesItem.
 * Instances share no state, and the only call order is to fill the fields before converting.
 */
package com.galsaza.model.qobuz;

import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

public class QobuzDownloadChartsItem extends QobuzBaseItem{
	public String    title = "";
	public int       tracks_count = 0;
	public String    image_thumbnail = "";
	public String    image_small = "";
	public String    image_large = "";
	public int 	     media_count = 0;
	public long        duration = 0;
	/**
	 * Duration and qobuz_id are long while the counts are int; the converter assigns each to its
	 * same-named target field unchanged.
	 */
	public long      qobuz_id = 0;
	public String    streamable_at = "";
	public String    maximum_sampling_rate = "";
	public String    maximum_bit_depth = "";
	public String    popularity = "";
	public String    id = "";
	public String    artist_name = "";
	public String    artist_id = "";
	public int 		artist_albums_count = 0;
	public String    artist_slug="";
	public String    label_name="";
	public int 		 label_id = 0;
	public int 		 label_albums_count = 0;
	public int 		 label_supplier_id = 0;
	public String    label_slug="";
	public String    released_at="";
	public boolean     purchasable = false;
	public boolean    previewable = false;
	public boolean    sampleable = false;
	public boolean    downloadable = false;
	public boolean    displayable = false;
	public String    genre_name="";
	public int         genre_id = 0;
	public String    genre_color="";
	public String    genre_slug="";
	public int         index = 0;
	public boolean     streamable =false;
	public boolean     hires =false;
	
	public QobuzDownloadChartsItem(){
		
	}
	
	/**
	 * Reads only the argument and never this object, so any instance can convert any other; a null
	 * item throws NullPointerException on the first field read. Strings are assigned by reference,
	 * so the result shares them with the source. image_thumbnail, image_small, index and the
	 * purchasable, previewable, sampleable, downloadable, displayable and streamable flags are not
	 * copied and keep the new item's initial values.
	 */
	public QobuzNewReleasesItem coverReleaseItem(QobuzDownloadChartsItem item){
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
