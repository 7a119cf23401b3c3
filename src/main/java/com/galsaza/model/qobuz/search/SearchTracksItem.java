/*
 * Holds one track search result, with its parent album's data flattened into album_ prefixed
 * fields, and converts it two ways. coverReleaseItem describes the parent album as a
 * QobuzNewReleasesItem, and convertAlbums builds a playable AlbumInfo keyed by the numeric track
 * id. Both methods read only their argument. Numeric strings are parsed only after
 * SsidUtils.isNumeric accepts them, so rejected values leave the target fields at their initial
 * values.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class SearchTracksItem extends QobuzBaseItem {
    public int local_type = -1;
    public String id = "";

    public String composer_id = "";

    public String composer_name = "";

    public String title = "";

    public String performers = "";

    public String duration = "";

    public String album_tracks_count = "";

    public List<Integer> album_genre_path = new ArrayList<>();

    public String album_genre_id = "";

    public String album_genre_slug = "";

    public String album_genre_color = "";

    public String album_genre_name = "";

    public String album_image_small = "";

    public String album_image_large = "";
    public String album_image_thumbnail = "";

    public String album_media_count = "";

    public String album_label_id = "";

    public String album_label_slug = "";

    public String album_label_name = "";

    public String album_label_supplier_id = "";

    public String album_label_albums_count = "";

    public String album_id = "";

    public String album_released_at = "";

    public String album_title = "";

    public String album_duration = "";
    public String album_artist_picture = "";

    public String album_artist_id = "";

    public String album_artist_slug = "";

    public String album_artist_albums_count = "";

    public String album_artist_name = "";

    public String album_qobuz_id = "";

    public String album_popularity = "";

    public boolean album_purchasable = false;

    public boolean album_streamable = false;

    public boolean album_previewable = false;

    public boolean album_sampleable = false;

    public boolean album_downloadable = false;

    public boolean album_displayable = false;

    /**
     * Starts as null, unlike the empty-string defaults around it, so readers should expect null
     * here.
     */
    public String album_purchasable_at = null;

    public String album_streamable_at = "";

    public String album_maximum_sampling_rate = "";

    public String album_maximum_bit_depth = "";

    public String performer_id = "";

    public String performer_name = "";

    public String media_number = "";

    public String copyright = "";

    public String track_number = "";

    public String version = "";

    public boolean purchasable = false;

    public boolean streamable = false;

    public boolean previewable = false;

    public boolean sampleable = false;

    public boolean downloadable = false;

    public boolean displayable = false;

    /**
     * Also null by default, as album_purchasable_at is.
     */
    public String purchasable_at = null;

    public String streamable_at = "";

    public String maximum_sampling_rate = "";

    public String maximum_bit_depth = "";

    public boolean hires = false;

    /**
     * title, artist and label describe the album, not the track, and the release id comes from
     * album_id.
     */
    public QobuzNewReleasesItem coverReleaseItem(SearchTracksItem item){
        QobuzNewReleasesItem releasesItem = new QobuzNewReleasesItem();
        releasesItem.title = item.album_title;
        releasesItem.artist_name = item.album_artist_name;
        releasesItem.released_at = item.album_released_at;
        releasesItem.label_name = item.album_label_name;
        // For example, album_duration "2890" gives duration 2890L and album_tracks_count "11"
        // gives 11, while a value the numeric check rejects skips the assignment. Integer.parseInt
        // still throws for digit strings beyond Integer.MAX_VALUE.
        if (SsidUtils.isNumeric(item.album_duration)) {
            releasesItem.duration = Long.parseLong(StringUtils2.isEmpty(item.album_duration) ? "0" : item.album_duration);
        }

        releasesItem.image_large = item.album_image_large;
        if (SsidUtils.isNumeric(item.album_tracks_count)) {
            releasesItem.tracks_count = Integer.parseInt(StringUtils2.isEmpty(item.album_tracks_count) ? "0" : item.album_tracks_count);
        }
        if (SsidUtils.isNumeric(item.album_media_count)) {
            releasesItem.media_count = Integer.parseInt(StringUtils2.isEmpty(item.album_media_count) ? "0" : item.album_media_count);
        }
        if (SsidUtils.isNumeric(item.album_qobuz_id)) {
            releasesItem.qobuz_id = Integer.parseInt(StringUtils2.isEmpty(item.album_qobuz_id) ? "0" : item.album_qobuz_id);
        }

        releasesItem.id = item.album_id;
        // streamable_at, bit depth and sampling rate come from the track's own fields, not from
        // the album_ ones.
        releasesItem.streamable_at = item.streamable_at;
        releasesItem.maximum_bit_depth = item.maximum_bit_depth;
        releasesItem.maximum_sampling_rate = item.maximum_sampling_rate;
        releasesItem.genre_name = item.album_genre_name;
        if (SsidUtils.isNumeric(item.album_genre_id)) {
            releasesItem.genre_id = Integer.parseInt(StringUtils2.isEmpty(item.album_genre_id) ? "0" : item.album_genre_id);
        }
        releasesItem.artist_id = item.album_artist_id;
        releasesItem.artist_slug =item.album_artist_slug;
        releasesItem.genre_slug = item.album_genre_slug;
        // hires is the track flag; this class has no album_hires field.
        releasesItem.hires = item.hires;
        return releasesItem;
    }

    /**
     * Returns a fresh AlbumInfo; for an argument that is not a SearchTracksItem, none of these
     * fields are set.
     */
    @Override
    public AlbumInfo convertAlbums(QobuzBaseItem qobuzBaseItem) {
        AlbumInfo albumInfo = new AlbumInfo();
        if (qobuzBaseItem instanceof SearchTracksItem){
            SearchTracksItem item = (SearchTracksItem) qobuzBaseItem;
            albumInfo.title = item.title;
            albumInfo.artist = item.album_artist_name;
            // creator repeats the album artist rather than performer_name.
            albumInfo.creator = albumInfo.artist;
            albumInfo.sourceType = "Qobuz";
            albumInfo.album = item.album_title;
            albumInfo.albumArtURI = item.album_image_large;
            // Only a numeric id is parsed, so id "40112" gives song_id 40112; otherwise song_id
            // keeps AlbumInfo's initial value.
            if (SsidUtils.isNumeric(item.id)) {
                albumInfo.song_id = Integer.parseInt(StringUtils2.isEmpty(item.id) ? "0" : item.id);
            }
            // The play URI is built as the fixed search-scheme prefix followed by song_id, even
            // when the id was not parsed.
            albumInfo.playUri = "wiimu_search://"+albumInfo.song_id;
        }
        return albumInfo;
    }
}
