/*
 * Plain paging holder; all counts and album_id start at 0, so an unfilled reply reads as zero
 * pages.
 */
package com.galsaza.model.ximalaya_new;

/**
 * The paging of a list reply: which page it is and how many there are.
 */
public class XmlyNewAlbumListItem extends XmlyNewBaseItem {
    public long album_id = 0;
    public String album_title = "";
    public int total_page = 0;
    public int total_count = 0;
    public int current_page = 0;
}
