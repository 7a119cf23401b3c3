package com.galsaza.view.pagesmsccontent.deezer;

/**
 * All tracks of a section.
 */
public class TracksListFrag extends DeezerListFragment2 {
}
