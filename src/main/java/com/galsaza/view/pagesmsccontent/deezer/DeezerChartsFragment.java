package com.galsaza.view.pagesmsccontent.deezer;

/**
 * Deezer charts: the chart listings of the account's menu.
 */
public class DeezerChartsFragment extends DeezerListFragment2 {
}
