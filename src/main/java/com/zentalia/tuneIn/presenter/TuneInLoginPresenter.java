/*
 * Exchanges a refresh token for new credentials through AccountModel, stores the returned token
 * info through TuneInToolUtils, then tells the login view the outcome. Every view call is
 * null-checked, so the presenter can refresh and save a token with no screen attached.
 */
package com.zentalia.tuneIn.presenter;

import android.content.Context;
import android.util.Log;

import com.zentalia.tuneIn.bean.callback.RefreshTokenCallBack;
import com.zentalia.tuneIn.model.account.AccountModel;
import com.zentalia.tuneIn.model.callback.OnRefreshTokenListener;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.view.account.iview.TuneinLoginView;

public class TuneInLoginPresenter {

    private TuneinLoginView tuneinLoginView;
    private AccountModel accountModel;
    private Context context;

    public TuneInLoginPresenter(Context context, TuneinLoginView tuneinLoginView) {
        this.context = context;
        this.tuneinLoginView = tuneinLoginView;
        accountModel = new AccountModel(context);
    }

    public void refreshToken(String refreshToken){
        if(tuneinLoginView != null)
            tuneinLoginView.showLoading();
        accountModel.refreshToken(refreshToken, new OnRefreshTokenListener() {
            @Override
            public void onSuccess(RefreshTokenCallBack refreshToken) {
                // The token is saved before the view is told, so code reacting to onLoginSuccess
                // already finds the stored values, and getAuth() must be non-null or the log line
                // that follows throws.
                SaveToken(refreshToken);
                Log.d("MYTOKEN","expires="+refreshToken.getAuth().getExpires());
                if(tuneinLoginView != null){
                    tuneinLoginView.onLoginSuccess(refreshToken);
                    // hideLoading comes after the result callback here, the reverse of the order
                    // the other presenters use.
                    tuneinLoginView.hideLoading();
                }
            }
            @Override
            public void onError(Exception e, int code) {
                Log.d("MYTOKEN","e="+e+"  code="+code);
                if(tuneinLoginView !=null){
                    tuneinLoginView.onLoginError();
                    tuneinLoginView.hideLoading();
                }
            }
        });

    }

    private void SaveToken(RefreshTokenCallBack refreshTokenCallBack) {
        TuneInToolUtils.saveTokenInfo(context,refreshTokenCallBack);

    }
}
