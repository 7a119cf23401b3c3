/*
 * Callbacks for search: results and the empty-result case both arrive as a BrowseRootCallBack
 * through separate methods, while failures carry the exception and method id.
 */
package com.zentalia.tuneIn.view.page.iView;

import com.zentalia.tuneIn.BaseView;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;

public interface TuneInSearchView  extends BaseView {
    void getSearchData(BrowseRootCallBack browseRootCallBack);

    /**
     * 搜索失败
     */
    void getSearchDataFail(Exception exception,int methodId);

    /**
     * 没有搜索内容
     */
    void getSearchNoMsg(BrowseRootCallBack browseRootCallBack);
}
