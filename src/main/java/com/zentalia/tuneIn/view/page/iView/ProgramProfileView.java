/*
 * Callbacks delivering program profile data or its failure, plus favorite add and delete results;
 * unlike its siblings it does not extend BaseView.
 */
package com.zentalia.tuneIn.view.page.iView;

import com.zentalia.tuneIn.bean.callback.ProgramProfileCallBack;

public interface ProgramProfileView {
    void getProgfileData(ProgramProfileCallBack profileCallBack);

    void onGetProfileDataFail();

    void addFavoriteSuc();

    void addFavoriteEro();

    void deleteFavoriteSuc();

    void deleteFavoriteEro();
}
