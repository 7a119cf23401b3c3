package com.galsaza.view.pagesmsccontent.deezer;

/**
 * The account's Deezer library.
 */
public class DeezerLibraryFragment extends DeezerListFragment2 {
}
