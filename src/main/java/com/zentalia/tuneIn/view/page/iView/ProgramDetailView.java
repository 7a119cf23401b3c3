/*
 * Callbacks for a program detail page: the detail and its content list arrive separately, each
 * with its own failure callback carrying the exception and a method id, and favorite add and
 * delete each report success or error.
 */
package com.zentalia.tuneIn.view.page.iView;

import com.zentalia.tuneIn.BaseView;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.bean.callback.ProgramDetailCallBack;

public interface ProgramDetailView extends BaseView {
    void getProgramDetailData(ProgramDetailCallBack profileCallBack);

    void getDataFail(Exception exception,int menthId);

    void getContentDataFail(Exception exception,int menthId);

    void getProgramDetailContentData(BrowseRootCallBack browseRootCallBack);


    void addFavoritesSuc();

    void addFavoritesEro();

    void deleteFavoriteSuc();

    void deleteFavoriteEro();
}
