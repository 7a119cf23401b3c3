/*
 * Callbacks delivering browse results as a BrowseRootCallBack, or the exception and method id of a
 * failed request.
 */
package com.zentalia.tuneIn.view.page.iView;

import com.zentalia.tuneIn.BaseView;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;

public interface TuneInBrowseView extends BaseView {
    void getBrowseData(BrowseRootCallBack browseRootCallBack);

    void getBrowseFail(Exception exception,int methodId);

}
