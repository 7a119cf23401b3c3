package com.galsaza.view.pagesmsccontent.easylink.direct.guide;

import com.galsaza.view.pagesmsccontent.easylink.direct.DirectDeviceListFragment;

/**
 * The first page of the direct set-up: same behaviour as DirectDeviceListFragment.
 */
public class DirectGuideFragment extends DirectDeviceListFragment {
}
