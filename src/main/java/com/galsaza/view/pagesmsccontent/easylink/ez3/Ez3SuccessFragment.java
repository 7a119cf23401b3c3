package com.galsaza.view.pagesmsccontent.easylink.ez3;

import com.galsaza.view.pagesmsccontent.easylink.directez3.DirectEzLinkSuccessFragment;

/**
 * The EZ3 flow's success page: same behaviour as DirectEzLinkSuccessFragment.
 */
public class Ez3SuccessFragment extends DirectEzLinkSuccessFragment {
}
