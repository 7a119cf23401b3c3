package com.galsaza.view.pagesmsccontent.easylink.linkconfig;

/**
 * The newer EasyLink flow's device search page: same behaviour as SearchFragment.
 */
public class LinkDeviceSearchFragment extends SearchFragment {
}
