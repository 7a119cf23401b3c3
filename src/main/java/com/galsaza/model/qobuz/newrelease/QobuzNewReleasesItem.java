/*
 * Common release item that the coverReleaseItem methods of the artist and playlist items fill, so
 * items from different sources share one type. Unlike those sources, counts and ids such as
 * tracks_count, label_id and genre_id are typed as int, and qobuz_id and duration as long.
 */
package com.galsaza.model.qobuz.newrelease;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.search.SearchArticlesItem;

import java.util.ArrayList;
import java.util.List;

public class QobuzNewReleasesItem extends QobuzBaseItem {

	public String title = "";
	public int tracks_count = 0;
	public String image_thumbnail = "";
	public String image_small = "";
	public String image_large = "";
	public int media_count = 0;
	public long duration = 0;
	public long qobuz_id = 0;
	public String streamable_at = "";
	public String maximum_sampling_rate = "";
	public String maximum_bit_depth = "";
	public String popularity = "";
	/**
	 * id stays a string next to the numeric qobuz_id; the converters copy the source id here
	 * unparsed.
	 */
	public String id = "";
	public String artist_name = "";
	public String artist_id = "";
	public int artist_albums_count = 0;
	public String artist_slug = "";
	public String label_name = "";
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
	public int genre_id = 0;
	public String genre_color = "";
	public String genre_slug = "";
	/**
	 * Starts as an empty list, and no coverReleaseItem method fills it.
	 */
	public List<Integer> genre_path = new ArrayList<Integer>();
	public boolean hires = false;

	/**
	 * Starts empty; none of the coverReleaseItem methods add articles to it.
	 */
	public List<SearchArticlesItem> mArticlesList = new ArrayList<SearchArticlesItem>();

}
