/*
 * Holds one album search result as public fields and can convert it into a QobuzNewReleasesItem.
 * Text fields default to empty strings and flags to false. Counts, ids and durations are kept as
 * strings and are parsed only in coverReleaseItem.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class SearchAlbumsItem extends QobuzBaseItem{
    public int local_type = -1;
    public String id = "";

    /**
     * The genre path is held as integers, while genre_id is a string.
     */
    public List<Integer> genre_path = new ArrayList<>();

    public String genre_id = "";

    public String genre_slug = "";

    public String genre_color = "";

    public String genre_name = "";

    public String tracks_count = "";

    public String title = "";

    public String released_at = "";

    public String duration = "";

    public String media_count = "";

    public String image_small = "";

    public String image_large = "";

    public String image_thumbnail = "";

    public String label_id = "";

    public String label_slug = "";

    public String label_supplier_id = "";

    public String label_albums_count = "";

    public String label_name = "";

    public String artist_id = "";

    public String artist_slug = "";

    public String artist_albums_count = "";

    public String artist_name = "";

    public String qobuz_id = "";

    public String popularity = "";

    public boolean purchasable = false;

    public boolean previewable = false;

    public boolean sampleable = false;

    public boolean downloadable = false;

    public boolean displayable = false;

    public String purchasable_at = "";

    public boolean streamable = false;

    public String streamable_at = "";

    public String maximum_sampling_rate = "";

    public String maximum_bit_depth = "";

    public boolean hires = false;

    /**
     * Reads only the argument, never this instance; unprefixed fields map straight across because
     * the item is itself an album.
     */
    public QobuzNewReleasesItem coverReleaseItem(SearchAlbumsItem item){
        QobuzNewReleasesItem releasesItem = new QobuzNewReleasesItem();
        releasesItem.title = item.title;
        releasesItem.artist_name = item.artist_name;
        releasesItem.released_at = item.released_at;
        releasesItem.label_name = item.label_name;
        // Numeric strings are parsed only after SsidUtils.isNumeric accepts them, so duration
        // "3105" becomes 3105L and tracks_count "14" becomes 14; a value the check rejects leaves
        // the target field as constructed. Integer.parseInt still throws for digit strings beyond
        // Integer.MAX_VALUE.
        if (SsidUtils.isNumeric(item.duration)) {
            releasesItem.duration = Long.parseLong(StringUtils2.isEmpty(item.duration) ? "0" : item.duration);
        }

        releasesItem.image_large = item.image_large;
        if (SsidUtils.isNumeric(item.tracks_count)) {
            releasesItem.tracks_count = Integer.parseInt(StringUtils2.isEmpty(item.tracks_count) ? "0" : item.tracks_count);
        }
        if (SsidUtils.isNumeric(item.media_count)) {
            releasesItem.media_count = Integer.parseInt(StringUtils2.isEmpty(item.media_count) ? "0" : item.media_count);
        }
        // qobuz_id is narrowed to int, while id below stays a string.
        if (SsidUtils.isNumeric(item.qobuz_id)) {
            releasesItem.qobuz_id = Integer.parseInt(StringUtils2.isEmpty(item.qobuz_id) ? "0" : item.qobuz_id);
        }

        // id is copied as text, so a non-numeric id still reaches the release item.
        releasesItem.id = item.id;
        releasesItem.streamable_at = item.streamable_at;
        releasesItem.maximum_bit_depth = item.maximum_bit_depth;
        releasesItem.maximum_sampling_rate = item.maximum_sampling_rate;
        releasesItem.genre_name = item.genre_name;
        if (SsidUtils.isNumeric(item.genre_id)) {
            releasesItem.genre_id = Integer.parseInt(StringUtils2.isEmpty(item.genre_id) ? "0" : item.genre_id);
        }
        releasesItem.artist_id = item.artist_id;
        releasesItem.artist_slug =item.artist_slug;
        releasesItem.genre_slug = item.genre_slug;
        // Fields with no counterpart in the release item, such as label_id, popularity and every
        // rights flag other than hires, are not carried over.
        releasesItem.hires = item.hires;
        return releasesItem;
    }
}
