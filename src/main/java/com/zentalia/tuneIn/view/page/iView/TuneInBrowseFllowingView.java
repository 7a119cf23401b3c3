/*
 * Callbacks delivering followed items as a BrowseRootCallBack, or the exception and method id when
 * loading fails.
 */
package com.zentalia.tuneIn.view.page.iView;

import com.zentalia.tuneIn.BaseView;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;

public interface TuneInBrowseFllowingView extends BaseView {
    void getFllowingData(BrowseRootCallBack browseRootCallBack);

    void getFllowingError(Exception exception,int methodId);
}
