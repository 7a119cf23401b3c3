package com.galsaza.view.pagesmsccontent.easylink.ez3;

import com.galsaza.view.pagesmsccontent.easylink.directez3.ConnectFailedFragment;

/**
 * The EZ3 flow's failure page: same behaviour as ConnectFailedFragment.
 */
public class Ez3ConnectFailedFragment extends ConnectFailedFragment {
}
