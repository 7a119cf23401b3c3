package com.galsaza.view.pagesmsccontent.deezer;

/**
 * All artists of a section.
 */
public class ArtistsListFrag extends DeezerListFragment2 {
}
