package com.galsaza.view.pagesmsccontent.deezer;

/**
 * A Deezer user's followers.
 */
public class DeezerFragment2 extends DeezerListFragment2 {
}
