package com.galsaza.view.pagesmsccontent.deezer;

/**
 * A Deezer user's library.
 */
public class LibraryFrag extends DeezerListFragment2 {
}
