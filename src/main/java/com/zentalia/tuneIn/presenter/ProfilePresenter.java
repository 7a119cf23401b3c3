/*
 * Serves the program profile view with two models: ProfilesModel loads profile data by id, and
 * FavoritesModel adds or removes that id as a favorite. No method here shows or hides a loading
 * indicator. Each method only forwards the model's outcome to a matching success or failure
 * callback on the view.
 */
package com.zentalia.tuneIn.presenter;

import android.content.Context;

import com.zentalia.tuneIn.bean.callback.ProgramProfileCallBack;
import com.zentalia.tuneIn.model.callback.OnAddorDeleteFavoritesListener;
import com.zentalia.tuneIn.model.callback.OnGetProfileListener;
import com.zentalia.tuneIn.model.page.FavoritesModel;
import com.zentalia.tuneIn.model.page.ProfilesModel;
import com.zentalia.tuneIn.view.page.iView.ProgramProfileView;

public class ProfilePresenter {

    private Context context;
    private ProgramProfileView programProfileView;
    private ProfilesModel profilesModel;
    private FavoritesModel favoritesModel;

    public ProfilePresenter(Context context, ProgramProfileView programProfileView) {
        this.context = context;
        this.programProfileView = programProfileView;
        profilesModel = new ProfilesModel(context);
        favoritesModel = new FavoritesModel(context);
    }

    public void getProfileData(String id){
        // isRetry false marks the first attempt, the same flag the shown page models use to allow
        // one token refresh and retry.
        profilesModel.getProfilesData(false, id, new OnGetProfileListener() {
            @Override
            public void onSuccess(ProgramProfileCallBack programProfileCallBack) {
                programProfileView.getProgfileData(programProfileCallBack);
            }

            @Override
            public void onError(Exception e, int code) {
                // The exception and code are discarded, and the view gets a call with no details.
                programProfileView.onGetProfileDataFail( );
            }
        });
    }

    public void addFavorite(String id){
        // Add and delete report through separate view callbacks, so the view can tell which
        // favorite action finished.
        favoritesModel.addFavorites(false, id, new OnAddorDeleteFavoritesListener() {
            @Override
            public void onSuccess() {
                programProfileView.addFavoriteSuc();
            }

            @Override
            public void onError() {
                programProfileView.addFavoriteEro();
            }
        });
    }

    public void deleteFavorite(String id){
        favoritesModel.deleteFavorites(false, id, new OnAddorDeleteFavoritesListener() {
            @Override
            public void onSuccess() {
                programProfileView.deleteFavoriteSuc();
            }

            @Override
            public void onError() {
                programProfileView.deleteFavoriteEro();
            }
        });
    }

}
