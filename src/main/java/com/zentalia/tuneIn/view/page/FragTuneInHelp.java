/*
 * Supplies the help layout to the base fragment; the page adds no views, data or listeners beyond
 * what that layout holds.
 */
package com.zentalia.tuneIn.view.page;

import com.zentalia.res.Res2;
import com.zentalia.tuneIn.BaseFragment;

public class FragTuneInHelp extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return Res2.LayoutRes.frag_tunein_help;
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}
