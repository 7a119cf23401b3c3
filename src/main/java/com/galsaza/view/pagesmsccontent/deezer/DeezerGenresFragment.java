package com.galsaza.view.pagesmsccontent.deezer;

/**
 * Deezer genres.
 */
public class DeezerGenresFragment extends DeezerListFragment2 {
}
