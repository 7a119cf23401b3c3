package com.galsaza.view.pagesmsccontent.ximalaya.more;

import com.galsaza.view.pagesmsccontent.ximalaya.XimalayaFragment;

/**
 * The Ximalaya "more" page: every category, to browse from.
 */
public class XmlyMoreFragment extends XimalayaFragment {
}
