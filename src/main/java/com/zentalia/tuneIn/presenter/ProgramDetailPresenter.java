/*
 * Drives the program detail screen through ProgramDetailModel, which loads the detail and its
 * content list, and FavoritesModel, which adds or removes the program as a favorite. Each request
 * starts with isRetry false, which for ProgramDetailModel allows one token refresh and retry. The
 * detail and favorite calls wrap the request in showLoading and hideLoading, hiding the indicator
 * before the view callback, while the content request leaves the indicator alone. Detail and
 * content failures both go to getDataFail, so that callback alone doesn't tell the view which of
 * the two failed.
 */
package com.zentalia.tuneIn.presenter;

import android.content.Context;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.bean.callback.ProgramDetailCallBack;
import com.zentalia.tuneIn.model.callback.OnAddorDeleteFavoritesListener;
import com.zentalia.tuneIn.model.callback.OnGetBrowseListener;
import com.zentalia.tuneIn.model.callback.OnGetProgramDetailListener;
import com.zentalia.tuneIn.model.page.FavoritesModel;
import com.zentalia.tuneIn.model.page.ProgramDetailModel;
import com.zentalia.tuneIn.view.page.iView.ProgramDetailView;

public class ProgramDetailPresenter {

    private ProgramDetailView programDetailView;
    private ProgramDetailModel programDetailModel;
    private Context context;
    private FavoritesModel favoritesModel;

    public ProgramDetailPresenter(Context context, ProgramDetailView programDetailView) {
        this.context = context;
        this.programDetailView = programDetailView;
        programDetailModel = new ProgramDetailModel(context);
        favoritesModel = new FavoritesModel(context);
    }

    /**
     * The id argument is passed to the model as the request URL, so callers must supply a full URL
     * here.
     */
    public void getProgramData(String id){
        programDetailView.showLoading();
        programDetailModel.getProgramDetailData(false,id, new OnGetProgramDetailListener() {
            @Override
            public void onSuccess(ProgramDetailCallBack programDetailCallBack) {
                programDetailView.hideLoading();
                programDetailView.getProgramDetailData(programDetailCallBack);
            }

            @Override
            public void onError(Exception e, int code) {
                programDetailView.hideLoading();
                programDetailView.getDataFail(e,code);
            }
        });
    }

    public void getProgramContentData(String url){
        // This request neither shows nor hides the loading indicator, so it leaves whatever state
        // getProgramData or a favorite action set.
        programDetailModel.getProgramDetailContentData(false, url, new OnGetBrowseListener() {
            @Override
            public void onSuccess(BrowseRootCallBack browseData) {
                programDetailView.getProgramDetailContentData(browseData);
            }

            @Override
            public void onError(Exception e, int code) {
                programDetailView.getDataFail(e,code);
            }
        });
    }

    public void addFavorites(String id){
        programDetailView.showLoading();
        favoritesModel.addFavorites(false, id, new OnAddorDeleteFavoritesListener() {
            @Override
            public void onSuccess() {
                programDetailView.hideLoading();
                programDetailView.addFavoritesSuc();
            }

            @Override
            public void onError() {
                // hideLoading runs before the view callback on both outcomes, so the indicator is
                // off whichever way the request ends.
                programDetailView.hideLoading();
                programDetailView.addFavoritesEro();
            }
        });
    }

    public void deleteFavorites(String id){
        programDetailView.showLoading();
        favoritesModel.deleteFavorites(false, id, new OnAddorDeleteFavoritesListener() {
            @Override
            public void onSuccess() {
                programDetailView.hideLoading();
                programDetailView.deleteFavoriteSuc();
            }

            @Override
            public void onError() {
                programDetailView.hideLoading();
                programDetailView.deleteFavoriteEro();
            }
        });
    }

}
