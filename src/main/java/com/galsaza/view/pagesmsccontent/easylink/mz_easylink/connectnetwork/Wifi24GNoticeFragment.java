package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork;

import com.galsaza.view.pagesmsccontent.easylink.direct24g.Direct24GFragment;

/**
 * The notice that the speaker joins 2.4 GHz networks only: same behaviour as Direct24GFragment.
 */
public class Wifi24GNoticeFragment extends Direct24GFragment {
}
