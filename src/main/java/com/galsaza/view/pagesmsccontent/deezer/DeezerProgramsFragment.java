package com.galsaza.view.pagesmsccontent.deezer;

/**
 * Deezer mixes and programs.
 */
public class DeezerProgramsFragment extends DeezerListFragment2 {
}
