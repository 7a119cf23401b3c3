package com.galsaza.view.pagesmsccontent.easylink.ez3;

import com.galsaza.view.pagesmsccontent.easylink.directez3.WifiPasswordFragment;

/**
 * The EZ3 flow's router password page: same behaviour as WifiPasswordFragment.
 */
public class Ez3WifiPasswordFragment extends WifiPasswordFragment {
}
