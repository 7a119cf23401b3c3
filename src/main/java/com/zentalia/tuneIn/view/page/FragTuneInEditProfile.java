/*
 * Supplies the edit profile layout to the base fragment and sets up no views, data or listeners of
 * its own.
 */
package com.zentalia.tuneIn.view.page;

import com.zentalia.res.Res2;
import com.zentalia.tuneIn.BaseFragment;

public class FragTuneInEditProfile extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return Res2.LayoutRes.frag_edit_profile;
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
