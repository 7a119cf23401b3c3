/*
 * Sits between the settings view and AccountModel. It shows loading, asks the model to log out
 * with the given refresh token, and on either outcome hides loading before telling the view which
 * outcome it was.
 */
package com.zentalia.tuneIn.presenter;

import android.content.Context;

import com.zentalia.tuneIn.model.account.AccountModel;
import com.zentalia.tuneIn.model.callback.OnLogoutListener;
import com.zentalia.tuneIn.view.page.iView.TuneInSettingView;

/**
 * Signs the TuneIn account out on the server for the settings page.
 */
public class TuneInLogoutPresenter {

    private TuneInSettingView settingView;
    /**
     * Created here from the context passed to the constructor, so each presenter has its own
     * model.
     */
    private AccountModel accountModel;

    public TuneInLogoutPresenter(Context context, TuneInSettingView settingView) {
        this.settingView = settingView;
        accountModel = new AccountModel(context);
    }

    public void logout(String refreshToken) {
        // Loading is shown before the request starts, and both callbacks below hide it again.
        settingView.showLoading();
        accountModel.logout(refreshToken, new OnLogoutListener() {
            @Override
            public void onSuccess() {
                settingView.hideLoading();
                settingView.onLogoutSuc();
            }

            @Override
            public void onFail() {
                settingView.hideLoading();
                settingView.onLogoutFail();
            }
        });
    }
}
