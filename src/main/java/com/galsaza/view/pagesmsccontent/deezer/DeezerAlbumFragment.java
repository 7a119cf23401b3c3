package com.galsaza.view.pagesmsccontent.deezer;

/**
 * A Deezer album: its tracks.
 */
public class DeezerAlbumFragment extends DeezerListFragment2 {
}
