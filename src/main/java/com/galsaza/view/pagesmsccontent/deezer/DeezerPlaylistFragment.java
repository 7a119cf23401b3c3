package com.galsaza.view.pagesmsccontent.deezer;

/**
 * A Deezer playlist: its tracks.
 */
public class DeezerPlaylistFragment extends DeezerListFragment2 {
}
