package com.galsaza.view.pagesmsccontent.deezer;

/**
 * All albums of a section.
 */
public class AlbumFragment extends DeezerListFragment2 {
}
