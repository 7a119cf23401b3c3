/*
 * Keeps the stored access token fresh while the service runs. Each start command posts a runnable
 * that refreshes at once and then re-posts itself every REFRESH_TIME. Each refresh reads the saved
 * token bean, sends a refresh_token grant with the app's client id and secret, and writes the
 * returned bean back. When the server rejects the request, it clears the saved token instead.
 */
package com.zentalia.amazonmusic_library.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;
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

public class TokenService extends Service {
    private Handler TimerHandler = new Handler();
    /**
     * 10 * 60 * 1000 = 600000 ms, one refresh every ten minutes.
     */
    private long REFRESH_TIME = 10*60*1000;
    private Runnable myTimerRun = new Runnable() {
        @Override
        public void run() {
            refreshToken();

            // Re-posting right after starting the request, not after it finishes, keeps a fixed
            // ten-minute cadence however long the network call takes.
            TimerHandler.postDelayed(this, REFRESH_TIME);

        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TimerHandler.post(myTimerRun);

        return super.onStartCommand(intent, flags, startId);
    }

    private void refreshToken() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Host", "api.amazon.com");
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        AMTokenModel amTokenModel = RetrofitServiceManager.getInstance(headers, "https://api.amazon.com/auth/o2/token/").create(AMTokenModel.class);
        AMTokenBean amTokenBean = ToolUtils.ReadTokenInfoFromLocal(this);
        // With no saved token there is nothing to refresh. Saving null clears the stored state,
        // and the timer keeps ticking regardless.
        if (amTokenBean==null){
            ToolUtils.SaveTokenInfo2Local(this,null);
            return;
        }
        String refresh_token = amTokenBean.getRefresh_token();
        String client_id = Constants.AMAZON_MUSIC_CLIENT_ID;
        String client_secret = Constants.AMAZON_MUSIC_SECRET;
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refresh_token);
        params.put("client_id", client_id);
        params.put("client_secret", client_secret);
        amTokenModel.refreshAmazonToken(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<AMTokenBean>() {
            @Override
            public void onNext(AMTokenBean amTokenBean) {
                Log.d("REFRESH_TOKEN", "刷新成功");
                Log.d("RefreshToken", "service "+"刷新成功了");
                ToolUtils.SaveTokenInfo2Local(TokenService.this,amTokenBean);
            }

            @Override
            public void onError(Throwable e) {
                Log.d("REFRESH_TOKEN", e + "");
                Log.d("RefreshToken", "service "+"刷新失败了");
                // Only an HTTP status below 500, such as 400 or 401, clears the saved token,
                // because the server refused the refresh token. A 5xx response or a non-HTTP
                // failure such as a network error keeps it, so the next tick tries again.
                if (e instanceof HttpException && ((HttpException) e).code() < 500) {
                    ToolUtils.SaveTokenInfo2Local(TokenService.this,null);
                }

            }

            @Override
            public void onComplete() {

            }
        });
    }

}
