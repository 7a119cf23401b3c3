/*
 * Holds one artist search result as public fields and maps it onto a QobuzNewReleasesItem, filling
 * the release fields from artist data.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class SearchArtistsItem extends QobuzBaseItem{
    public int local_type = -1;
    public String picture = "";

    public String id = "";

    public String slug = "";

    public String albums_count = "";

    public String name = "";

    public String favorited_at = "";

    public List<Integer> genre_path = new ArrayList<>();

    /**
     * Reads only the argument. title is inherited from QobuzBaseItem, and albums_count fills both
     * tracks_count and media_count, so "7" sets both to 7.
     */
    public QobuzNewReleasesItem coverReleaseItem(SearchArtistsItem item){
        QobuzNewReleasesItem releasesItem = new QobuzNewReleasesItem();
        releasesItem.title = item.title;
        releasesItem.artist_name = item.name;

        releasesItem.image_large = item.picture;
        // No numeric check precedes these parses: an empty string becomes "0", but a non-numeric
        // value makes Integer.parseInt throw NumberFormatException.
        releasesItem.tracks_count = Integer.parseInt(StringUtils2.isEmpty(item.albums_count) ? "0" : item.albums_count);
        releasesItem.media_count = Integer.parseInt(StringUtils2.isEmpty(item.albums_count) ? "0" : item.albums_count);
        releasesItem.qobuz_id = Integer.parseInt(StringUtils2.isEmpty(item.id) ? "0" : item.id);

        releasesItem.id = item.id;
        releasesItem.artist_id = item.id;
        releasesItem.artist_slug =item.slug;
        return releasesItem;
    }
}
