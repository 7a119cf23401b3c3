package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

/**
 * The older layout's success page: same behaviour as LinkSuccessFragment.
 */
public class EasyLinkSuccessFragment extends LinkSuccessFragment {
}
