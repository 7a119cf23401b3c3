/*
 * Holds the album-level details of a release as plain public fields with no behaviour: genre,
 * label, artist, composer, goodies, image, sales and availability values. Every text or numeric
 * value is a String defaulting to "", and each availability flag defaults to false. A field that
 * is never assigned therefore reads as empty rather than null.
 */
package com.galsaza.model.qobuz.newrelease;

import com.galsaza.model.qobuz.QobuzBaseItem;

public class NewReleaseDetailAlbumInfoItem extends QobuzBaseItem {
	public String genre_id = "";
	public String genre_color = "";
	public String genre_name = "";
	public String genre_slug = "";
	public String tracks_count = "";
	/**
	 * Weekly sales factor, kept as an unparsed string like its yearly counterpart below.
	 */
	public String product_sales_factors_weekly = "";
	public String id = "";
	/**
	 * Only one set of goodies fields exists, so this item can hold a single goodies entry at most.
	 */
	public String goodies_id = "";
	public String goodies_original_url = "";
	public String goodies_description = "";
	public String goodies_name = "";
	public String goodies_file_format_id = "";
	public String goodies_url = "";
	public String composer_picture = "";
	public String composer_id = "";
	public String composer_albums_count = "";
	public String composer_name = "";
	public String composer_slug = "";
	public String title = "";
	public String description = "";
	public String catchline = "";
	public String created_at = "";
	public String artist_picture = "";
	public String artist_id = "";
	public String artist_albums_count = "";
	public String artist_name = "";
	public String artist_image = "";
	public String artist_slug = "";
	public String image_thumbnail = "";
	public String image_back = "";
	public String image_small = "";
	public String image_large = "";
	public String media_count = "";
	public String label_slug = "";
	public String label_name = "";
	public String label_albums_count = "";
	public String label_supplier_id = "";
	public String label_id = "";
	public String copyright = "";
	public String product_url = "";
	public String url = "";
	public String duration = "";
	public String release_at = "";
	public String slug = "";
	public String relative_url = "";
	public String qobuz_id = "";
	public String product_sales_factors_yearly = "";
	public boolean purchasable = false;
	public boolean streamable = false;
	public boolean previewable = false;
	public boolean sampleable = false;
	public boolean downloadable = false;
	public boolean displayable = false;
	public String purchasable_at = "";
	public String streamable_at = "";
	public String maximum_sampling_rate = "";
	public String maximum_bit_depth = "";
	public boolean hires = false;
	/**
	 * tracks_limit, tracks_offset and tracks_total are strings like the other counts, so any
	 * arithmetic on them needs parsing first.
	 */
	public String tracks_limit = "";
	public String tracks_offset = "";
	public String tracks_total = "";

}
