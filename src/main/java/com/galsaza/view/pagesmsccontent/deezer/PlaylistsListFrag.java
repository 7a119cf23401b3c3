package com.galsaza.view.pagesmsccontent.deezer;

/**
 * All playlists of a section.
 */
public class PlaylistsListFrag extends DeezerListFragment2 {
}
