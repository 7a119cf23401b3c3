/*
 * Fragment that only supplies the frag_tunein_add_custom_url layout; its setup hooks for values,
 * listeners and data are left empty.
 */
package com.zentalia.tuneIn.view.page;

import com.zentalia.res.Res2;
import com.zentalia.tuneIn.BaseFragment;

public class FragAddCustomUrl extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return Res2.LayoutRes.frag_tunein_add_custom_url;
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }
}
