/*
 * Lists the row and page kinds a node can have; NodeFragment picks its adapter and what a tap
 * opens from them.
 */
package com.zentalia.amazonmusic_library.utils;

/**
 * Kinds of browse rows and pages.
 */
public enum NodeType {
    ListNode,
    LastNode,
    SongSet,
    SongList,
    SongStation,
    Songs,
    library_tracks_search,
    catalog_tracks_search,
    stations_search,
    stations_seemore,
    tracks_see_more,
    see_more
}
