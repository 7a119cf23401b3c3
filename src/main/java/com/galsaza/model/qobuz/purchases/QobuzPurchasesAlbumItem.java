/*
 * Plain data holder for one purchased album, with the album's label, artist, genre, rights flags
 * and order details flattened into public fields. Text values default to empty strings, flags to
 * false and lists to empty ArrayLists, so an unfilled field reads as empty rather than null.
 * Counts, ids and durations stay as strings and must be parsed by whoever needs numbers.
 */
package com.galsaza.model.qobuz.purchases;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.search.SearchArticlesItem;

import java.util.ArrayList;
import java.util.List;

public class QobuzPurchasesAlbumItem extends QobuzBaseItem{
    public String tracks_count = "";

    public String genre_id = "";

    public String genre_color = "";

    public String genre_name = "";

    /**
     * The genre path is held as integers, whereas genre_id is a string.
     */
    public List<Integer> genre_path = new ArrayList<>();

    public String genre_slug = "";

    /**
     * Entries reuse the search package's article type, and the list starts empty, not null.
     */
    public List<SearchArticlesItem> mArticlesList = new ArrayList<>();

    public String image_thumbnail = "";

    public String image_small = "";

    public String image_large = "";

    public String media_count = "";

    public String label_id = "";

    public String label_supplier_id = "";

    public String label_albums_count = "";

    public String label_name = "";

    public String label_slug = "";

    public String id = "";

    public String duration = "";

    public String released_at = "";

    public String title = "";

    public String artist_picture = "";
    public String artist_id = "";
    public String artist_albums_count = "";
    public String artist_name = "";
    public String artist_image = "";
    public String artist_slug = "";

    public String qobuz_id = "";

    public String popularity = "";

    public boolean purchasable = false;
    public boolean streamable = false;
    public boolean previewable = false;
    public boolean sampleable = false;
    public boolean downloadable = false;
    public boolean displayable = false;
    public boolean hires = false;

    public String purchasable_at = "";

    public String streamable_at = "";

    public String maximum_sampling_rate = "";

    public String maximum_bit_depth = "";

    public String purchased_at = "";

    public String order_id = "";

    public String order_line_id = "";

    /**
     * This flag is independent of hires above, and each one is set separately.
     */
    public boolean hires_purchased = false;
}
