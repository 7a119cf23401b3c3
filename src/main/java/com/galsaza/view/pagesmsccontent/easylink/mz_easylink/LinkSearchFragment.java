package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.SearchFragment;

/**
 * The older layout's device search page: same behaviour as SearchFragment.
 */
public class LinkSearchFragment extends SearchFragment {
}
