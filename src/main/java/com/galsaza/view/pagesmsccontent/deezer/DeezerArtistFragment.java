package com.galsaza.view.pagesmsccontent.deezer;

/**
 * A Deezer artist.
 */
public class DeezerArtistFragment extends DeezerListFragment2 {
}
