package com.galsaza.view.pagesmsccontent.deezer;

/**
 * Deezer recommendations for the account.
 */
public class DeezerListenFragment extends DeezerListFragment2 {
}
