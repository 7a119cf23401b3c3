/*
 * Connects the favorites screen to FavoritesModel. Each public method shows the loading indicator,
 * starts one model request with isRetry false, and on either outcome hides the indicator before
 * telling the view the result. Loading the list reports the parsed BrowseRootCallBack or a bare
 * data error. Add and delete share the same success and error callbacks on the view, so the view
 * can't tell from the callback alone which operation finished.
 */
package com.zentalia.tuneIn.presenter;

import android.content.Context;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.model.callback.OnAddorDeleteFavoritesListener;
import com.zentalia.tuneIn.model.callback.OnGetBrowseListener;
import com.zentalia.tuneIn.model.page.FavoritesModel;
import com.zentalia.tuneIn.view.page.iView.FavoritesView;

public class FavoritesPresenter  {
    private FavoritesModel favoritesModel;
    private FavoritesView favoritesView;
    private Context context;
    public FavoritesPresenter(Context context, FavoritesView favoritesView) {
        this.context = context;
        this.favoritesView = favoritesView;
        favoritesModel = new FavoritesModel(context);
    }

    public void getFavoritesData(){
        favoritesView.showLoading();
        // isRetry false marks this as a first attempt, the flag that ProgramDetailModel and
        // SearchModel use to allow one token refresh and retry.
        favoritesModel.getFavoritesData(false, new OnGetBrowseListener() {
            @Override
            public void onSuccess(BrowseRootCallBack browseData) {
                favoritesView.hideLoading();
                favoritesView.getFavoritesData(browseData);
            }

            @Override
            public void onError(Exception e, int code) {
                favoritesView.hideLoading();
                // The exception and code are dropped, so the view only learns that loading failed.
                favoritesView.onGetDataError();
            }
        });
    }

    public void addFavorites(String itemId){
        favoritesView.showLoading();
        favoritesModel.addFavorites(false, itemId, new OnAddorDeleteFavoritesListener() {
            @Override
            public void onSuccess() {
                favoritesView.hideLoading();
                favoritesView.onAddorDeleteSuccess();
            }

            @Override
            public void onError() {
                favoritesView.hideLoading();
                favoritesView.onOptionError();
            }
        });
    }

    public void deleteFavorites(String itemId){

        favoritesView.showLoading();
        favoritesModel.deleteFavorites(false, itemId, new OnAddorDeleteFavoritesListener() {
            @Override
            public void onSuccess() {
                favoritesView.hideLoading();
                favoritesView.onAddorDeleteSuccess();
            }

            @Override
            public void onError() {
                favoritesView.hideLoading();
                favoritesView.onOptionError();
            }
        });
    }
}
