package com.galsaza.view.pagesmsccontent.easylink.ez3;

import com.galsaza.view.pagesmsccontent.easylink.directez3.ConnectingFragment;

/**
 * The EZ3 flow's connecting page: same behaviour as ConnectingFragment.
 */
public class Ez3ConnectingFragment extends ConnectingFragment {
}
