/*
 * Holds one purchased track as flat public fields, with its parent album's data prefixed album_,
 * and converts it into two other models. convertAlbums turns the track into an AlbumInfo for
 * playback, keyed by the numeric track id, while coverReleaseItem describes the parent album as a
 * QobuzNewReleasesItem. Both read only from the argument they are given, not from this instance.
 * They parse numeric strings only after a numeric check, so a value the check rejects leaves the
 * target field at its initial value.
 */
package com.galsaza.model.qobuz.purchases;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class QobuzPurchasesTrackItem extends QobuzBaseItem{

    public String id = "";

    public String composer_id = "";
    public String composer_name = "";

    public String performers = "";

    public String duration = "";

    public String title = "";

    public String album_id = "";

    public String album_genre_id = "";

    public String album_genre_color = "";

    public String album_genre_name = "";

    public List<Integer> album_genre_path = new ArrayList<>();

    public String album_genre_slug = "";

    public String album_tracks_count = "";

    public String album_duration = "";

    public String album_released_at = "";

    public String album_title = "";

    public String album_image_thumbnail = "";

    public String album_image_small = "";
    public  String album_image_large = "";

    public String album_media_count = "";

    public String album_label_id = "";
    public String album_label_supplier_id = "";
    public String album_label_albums_count = "";
    public String album_label_name = "";
    public String album_label_slug = "";

    public String album_artist_picture = "";
    public String album_artist_id = "";
    public String album_artist_albums_count = "";
    public String album_artist_name = "";
    public String album_artist_image = "";
    public String album_artist_slug = "";

    public String album_qobuz_id = "";

    public String album_popularity = "";

    public boolean album_purchasable = false;
    public boolean album_streamable = false;
    public boolean album_previewable = false;
    public boolean album_sampleable = false;
    public boolean album_downloadable = false;
    public boolean album_displayable = false;

    public String album_purchasable_at = "";

    public String album_streamable_at = "";

    public String album_maximum_sampling_rate = "";

    public String album_maximum_bit_depth = "";

    public boolean album_hires = false;

    public String performer_id = "";

    public String performer_name = "";

    public String copyright = "";

    public String media_number = "";

    public String track_number = "";

    public String version = "";

    public boolean purchasable = false;
    public boolean streamable = false;
    public boolean previewable = false;
    public boolean sampleable = false;
    public boolean downloadable = false;
    public boolean displayable = false;
    public boolean hires = false;

    public boolean hires_purchased = false;

    public String purchasable_at = "";

    public String streamable_at = "";

    public String maximum_sampling_rate = "";

    public String maximum_bit_depth = "";

    public String purchased_at = "";

    public String order_id = "";

    public String order_line_id = "";

    public String type = "";

    /**
     * Returns a fresh AlbumInfo; if the argument is not a QobuzPurchasesTrackItem, the result
     * comes back with none of these fields set.
     */
    @Override
    public AlbumInfo convertAlbums(QobuzBaseItem qobuzBaseItem) {
        AlbumInfo albumInfo = new AlbumInfo();
        if (qobuzBaseItem instanceof QobuzPurchasesTrackItem){
            QobuzPurchasesTrackItem item = (QobuzPurchasesTrackItem) qobuzBaseItem;
            albumInfo.title = item.title;
            albumInfo.artist = item.album_artist_name;
            // Creator mirrors the album artist, not performer_name.
            albumInfo.creator = albumInfo.artist;
            albumInfo.sourceType = "Qobuz";
            albumInfo.album = item.album_title;
            albumInfo.albumArtURI = item.album_image_large;
            // Only a numeric id is parsed, so id "58321" gives song_id 58321; otherwise song_id
            // keeps AlbumInfo's initial value. Integer.parseInt still throws for digit strings
            // beyond Integer.MAX_VALUE.
            if (SsidUtils.isNumeric(item.id)) {
                albumInfo.song_id = Integer.parseInt(StringUtils2.isEmpty(item.id) ? "0" : item.id);
            }
            // The play URI is the fixed search-scheme prefix followed by song_id, so id "58321"
            // yields a URI ending in 58321; it is built even when the id was not parsed.
            albumInfo.playUri = "wiimu_search://"+albumInfo.song_id;
        }
        return albumInfo;
    }

    /**
     * Maps album-level fields onto a new-release item; title comes from album_title, not from the
     * track title.
     */
    public QobuzNewReleasesItem coverReleaseItem(QobuzPurchasesTrackItem item){
        QobuzNewReleasesItem releasesItem = new QobuzNewReleasesItem();
        releasesItem.title = item.album_title;
        releasesItem.artist_name = item.album_artist_name;
        releasesItem.released_at = item.album_released_at;
        releasesItem.label_name = item.album_label_name;
        // Each numeric conversion follows the same guard: album_duration "2712" becomes 2712L,
        // while a value such as "n/a" fails the check and the target keeps its initial value.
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
        // These three values come from the track's own fields, not from the album_ prefixed ones.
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
        // hires is also taken from the track-level flag rather than from album_hires.
        releasesItem.hires = item.hires;
        return releasesItem;
    }
}
