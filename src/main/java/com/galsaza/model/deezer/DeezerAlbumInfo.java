/*
 * Turns a DeezerContent into the track info the player uses, keeping the original entry in
 * content.
 */
package com.galsaza.model.deezer;

import com.galsaza.model.AlbumInfo;

/**
 * A playable Deezer entry as the play queue and the play view see it.
 */
public class DeezerAlbumInfo extends AlbumInfo {

    public DeezerContent content;

    /**
     * content must not be null. An empty title falls back to name, an empty cover to the image
     * built from picture, and a null playUrl becomes an empty string.
     */
    public static AlbumInfo convert(DeezerContent content) {
        DeezerAlbumInfo info = new DeezerAlbumInfo();
        info.content = content;
        info.title = content.title != null && content.title.length() > 0 ? content.title : content.name;
        info.album = content.detail;
        info.albumArtURI = content.cover != null && content.cover.length() > 0
                ? content.cover : DeezerContent.buildImageUrl(content.picture);
        info.playUri = content.playUrl == null ? "" : content.playUrl;
        info.id = content.id;
        info.sourceType = "Deezer";
        return info;
    }
}
