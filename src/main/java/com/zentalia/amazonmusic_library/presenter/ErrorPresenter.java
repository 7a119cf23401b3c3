/*
 * Renews the stored OAuth access token with the refresh_token grant and reports the outcome to an
 * OnGetDataListener. It reads the saved token and sends its refresh token with the client id and
 * secret to the token endpoint. On success the new token is saved before the listener hears of it.
 * Every failure reaches the listener's onError with the same message; only some failures clear the
 * stored token.
 */
package com.zentalia.amazonmusic_library.presenter;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.model.OnGetDataListener;
import com.zentalia.amazonmusic_library.model.account.AMTokenModel;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.RetrofitServiceManager;
import com.zentalia.amazonmusic_library.utils.ToolUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

import java.util.HashMap;
import java.util.Map;

public class ErrorPresenter extends BasePresenter {

    public void refreshToken(final FragmentActivity activity, final OnGetDataListener onGetDataListener) {
        // These headers and the token endpoint, as base URL, are handed to the service manager
        // that builds AMTokenModel.
        final Map<String, String> header = new HashMap<String, String>();
        header.put("Host", "api.amazon.com");
        header.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        AMTokenModel amTokenModel = RetrofitServiceManager.getInstance(header, "https://api.amazon.com/auth/o2/token/")
                .create(AMTokenModel.class);
        AMTokenBean AMTokenBean = ToolUtils.ReadTokenInfoFromLocal(activity);
        // With no stored token there is nothing to refresh. The saved token is cleared and the
        // listener fails at once, with no request made.
        if (AMTokenBean == null) {
            ToolUtils.SaveTokenInfo2Local(activity, null);
            onGetDataListener.onError(new Exception("刷新失败了"));
            return;
        }
        String refresh_token = AMTokenBean.getRefresh_token();
        String client_id = Constants.AMAZON_MUSIC_CLIENT_ID;
        String client_secret = Constants.AMAZON_MUSIC_SECRET;
        Map<String, String> tokenParm = new HashMap<>();
        // Form fields of an OAuth refresh_token grant: the stored refresh token plus this client's
        // id and secret.
        tokenParm.put("grant_type", "refresh_token");
        tokenParm.put("refresh_token", refresh_token);
        tokenParm.put("client_id", client_id);
        tokenParm.put("client_secret", client_secret);
        Log.d("REFRESH_TOKEN", "client_id=" + client_id);
        // The request runs on the IO scheduler and the callbacks on the Android main thread, so
        // listeners may update views directly.
        amTokenModel.refreshAmazonToken(tokenParm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<AMTokenBean>() {


                    @Override
                    public void onNext(AMTokenBean AMTokenBean) {
                        // The token is saved before onSuccess, so code run by the listener already
                        // reads the new token.
                        ToolUtils.SaveTokenInfo2Local(activity, AMTokenBean);
                        onGetDataListener.onSuccess(AMTokenBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("REFRESH_TOKEN", "" + e);
                        // A rejection by the server (4xx) clears the stored token, so the next
                        // call finds none and fails at once; other failures keep it for a retry.
                        if (e instanceof HttpException && ((HttpException) e).code() < 500) {
                            ToolUtils.SaveTokenInfo2Local(activity, null);
                        }
                        onGetDataListener.onError(new Exception("刷新失败了"));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
