/*
 * Callbacks a favorites presenter uses to deliver the favorites list, report a load error, and
 * report whether adding or removing a favorite succeeded.
 */
package com.zentalia.tuneIn.view.page.iView;

import com.zentalia.tuneIn.BaseView;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;

public interface FavoritesView  extends BaseView {
    void getFavoritesData(BrowseRootCallBack browseRootCallBack);

    /**
     * 返回异常
     */
    void onGetDataError();

    /**
     * 收藏、取消收藏成功
     */
    void onAddorDeleteSuccess();

    /**
     * 收藏、取消收藏失败
     */
    void onOptionError();
}
