/*
 * Extends AlbumInfo with create_at, starting empty, and plays_count, starting at 0.
 */
package com.galsaza.model.ximalaya_new;

import com.galsaza.model.AlbumInfo;

/**
 * A Ximalaya track as the player takes it, with its creation time and play count.
 */
public class XmlyNewAlbumInfo extends AlbumInfo {
    public String create_at = "";
    public int plays_count = 0;
}
