/*
 * Plain album holder on XmlyNewBaseItem; albumId and the track count start at 0, and the strings
 * start empty.
 */
package com.galsaza.model.ximalaya_new;

/**
 * An album of a tag's album list.
 */
public class XmlyNewAlbumListHotItem extends XmlyNewBaseItem {
    public long albumId = 0;
    public String album_title = "";
    public String album_intro = "";
    public String cover_url_large = "";
    public int include_track_count = 0;
}
