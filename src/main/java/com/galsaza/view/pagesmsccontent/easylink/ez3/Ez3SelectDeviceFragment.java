package com.galsaza.view.pagesmsccontent.easylink.ez3;

import com.galsaza.view.pagesmsccontent.easylink.directez3.DirectLinkSelectFragment;

/**
 * The EZ3 flow's speaker selection page: same behaviour as DirectLinkSelectFragment.
 */
public class Ez3SelectDeviceFragment extends DirectLinkSelectFragment {
}
