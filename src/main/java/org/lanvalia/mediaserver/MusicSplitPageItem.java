/*
 * A mutable holder of the query parameters that MusicLibrary.queryMusic reads; it checks none of
 * them itself.
 */
package org.lanvalia.mediaserver;

/** One paged query of the phone's music: what to list (classify) and which page. */
public class MusicSplitPageItem {
    /** Whether the query is paged; otherwise everything is returned at once. */
    public boolean paged;
    /**
     * The number of entries per page; queryMusic reads it only when paged is true.
     */
    public int pageSize;
    /** The page, from 1. */
    public int page;
    /** 2 song titles, 0 artists, 1 albums. */
    public int classify;

    public MusicSplitPageItem(boolean paged, int pageSize, int page, int classify) {
        this.paged = paged;
        this.pageSize = pageSize;
        this.page = page;
        this.classify = classify;
    }
}
