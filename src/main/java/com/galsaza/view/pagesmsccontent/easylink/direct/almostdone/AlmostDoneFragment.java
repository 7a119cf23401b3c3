package com.galsaza.view.pagesmsccontent.easylink.direct.almostdone;

import com.galsaza.view.pagesmsccontent.easylink.directalmostdone.DirectAlmostDoneFragment;

/**
 * The almost-done page for phones that cannot use the Android O page: same behaviour as the one in
 * directalmostdone.
 */
public class AlmostDoneFragment extends DirectAlmostDoneFragment {
}
