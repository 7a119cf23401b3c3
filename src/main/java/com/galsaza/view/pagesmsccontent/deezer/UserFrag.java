package com.galsaza.view.pagesmsccontent.deezer;

/**
 * A Deezer user's profile listing.
 */
public class UserFrag extends DeezerListFragment2 {
}
