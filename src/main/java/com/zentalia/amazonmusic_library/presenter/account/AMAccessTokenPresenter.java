/*
 * Exchanges an OAuth authorization code for access and refresh tokens, then turns them into a
 * device login. getAccessToken posts the code to the token endpoint. setAccessToken then fetches
 * the user profile through getUserProfile and, whether or not that works, hands off to
 * setLoginInfo. setLoginInfo encrypts both tokens with a key taken from the device uuid and passes
 * a packed parameter string to the listener held in AMConfig. Network calls run on the io
 * scheduler and deliver results on the main thread, so listener callbacks and Toasts run there.
 */
package com.zentalia.amazonmusic_library.presenter.account;

import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.UserProFileBean;
import com.zentalia.amazonmusic_library.model.OnGetDataListener;
import com.zentalia.amazonmusic_library.model.account.AMTokenModel;
import com.zentalia.amazonmusic_library.model.prime.PrimeModel;
import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.amazonmusic_library.utils.RetrofitServiceManager;
import com.zentalia.amazonmusic_library.utils.ToolUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class AMAccessTokenPresenter {
    private static String TAG = "AMAccessTokenPresenter";
    private AMTokenModel amTokenModel;
    private PrimeModel primeModel;

    public AMAccessTokenPresenter() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Host", "api.amazon.com");
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        amTokenModel = RetrofitServiceManager.getInstance(headers, "https://api.amazon.com/auth/o2/token/").create(AMTokenModel.class);
    }

    /**
     * Sends an authorization_code grant and passes the parsed AMTokenBean to onSuccess. Any
     * network or HTTP failure is wrapped in an Exception and passed to onError.
     */
    public void getAccessToken(String code, String clientId, String clientSecret, String redirectUrl, OnGetDataListener onGetDataListener) {
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "authorization_code");
        params.put("code", code);
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        try {
            // The redirect URL is decoded here the same way AMLoginPresenter decodes it for the
            // authorization URL, because OAuth requires the token request's redirect_uri to equal
            // the one used when the code was issued. UTF-8 is always supported, so the catch is
            // not expected to run.
            params.put("redirect_uri", URLDecoder.decode(redirectUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        amTokenModel.getAmazonTokenByCode(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<AMTokenBean>() {
            @Override
            public void onNext(AMTokenBean amTokenBean) {
                onGetDataListener.onSuccess(amTokenBean);
            }

            @Override
            public void onError(Throwable e) {
                onGetDataListener.onError(new Exception(e));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Needs a deviceuuid of at least 16 characters. A null or shorter one shows the failure Toast,
     * hides the loading view and stops before any token is sent.
     */
    private void setLoginInfo(final FragmentActivity activity, final int framid, final String deviceuuid, final AMTokenBean amTokenBean, String username) {
        String accessToken = amTokenBean.getAccess_token();
        String refreshToken = amTokenBean.getRefresh_token();
        if (deviceuuid == null || deviceuuid.length() < 16) {
            Toast.makeText(activity, activity.getResources().getString(R.string.primemusic_primemusic_Fail), Toast.LENGTH_SHORT).show();
            if (AMConfig.mOnPrimeMusicListener != null) {
                AMConfig.mOnPrimeMusicListener.hideLoading(activity);
            }
            return;
        }
        // the first 16 characters of the device uuid serve as the encryption key
        String key = deviceuuid.substring(0, 16);
        String encrypt = ToolUtils.encrypt(accessToken, key);
        String encryptRefresh = ToolUtils.encrypt(refreshToken, key);
        // A random int from 1 to 65535 in hex, used only when no username is given. For example, a
        // random value of 0.5 gives 32768, hex "8000", and the name "amazon_music8000".
        String userName1 = Integer.toHexString((int) (Math.random() * 65535.0D + 1.0D));
        if (username == null) {
            username = "amazon_music" + userName1;
        }
        ToolUtils.saveLoginUserName(activity, username);
        // Packs the fields into one colon-separated string, e.g.
        // username=amazon_music8000:token=<encrypted>:refreshToken=<encrypted>:expires_in=3600, so
        // the tokens leave here only in encrypted form.
        String param = "username=" + username + ":token=" + encrypt + ":refreshToken=" + encryptRefresh + ":expires_in=" + amTokenBean.getExpires_in();
        if (AMConfig.mOnPrimeMusicListener != null) {
            AMConfig.mOnPrimeMusicListener.hideLoading(activity);
            // With no listener registered the login cannot continue, so the else branch only shows
            // the failure Toast.
            AMConfig.mOnPrimeMusicListener.gotoDeviceLogin(activity, framid, param, deviceuuid);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.primemusic_primemusic_Fail), Toast.LENGTH_SHORT).show();
        }
    }






    /**
     * The profile lookup only decides the username. On success the profile's user_id is used. On
     * any failure null is passed, so setLoginInfo makes a random name, and the login goes on with
     * the same token bean either way.
     */
    public void setAccessToken(final FragmentActivity activity,final int framid,final String deviceuuid, final AMTokenBean amTokenBean) {
        String accessToken = amTokenBean.getAccess_token();
        getUserProfile(accessToken, new OnGetDataListener() {
            @Override
            public void onSuccess(Object o) {
                String userId = null;
                Gson gson = new Gson();
                UserProFileBean userProFileBean = gson.fromJson(o.toString(), UserProFileBean.class);
                userId = userProFileBean.getUser_id();
                setLoginInfo(activity,framid,deviceuuid,amTokenBean,userId);
            }

            @Override
            public void onError(Exception e) {
                setLoginInfo(activity,framid,deviceuuid,amTokenBean,null);
            }
        });

    }

    public void getUserProfile(String accessToken, OnGetDataListener onGetDataListener) {
        AMTokenModel userProfileModel = RetrofitServiceManager.getInstance(null, "https://api.amazon.com/user/").create(AMTokenModel.class);
        userProfileModel.getUserProfile(accessToken).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<Response<ResponseBody>>() {
            @Override
            public void onNext(Response<ResponseBody> jsonObjectResponse) {
                if (jsonObjectResponse!=null){
                    // Only HTTP 200 counts as success. Any other status, or a null response, goes
                    // to onError with a fixed message.
                    if (jsonObjectResponse.code()==200){
                        String data = null;
                        try {
                            // string() reads and consumes the whole body, so it is read exactly
                            // once; a read failure goes to onError instead.
                            data = jsonObjectResponse.body().string();
                            Log.d("REFRESH_TOKEN","getUserProfile="+data);
                            onGetDataListener.onSuccess(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d("REFRESH_TOKEN","e="+e);
                            onGetDataListener.onError(e);
                        }
                    }else {
                        onGetDataListener.onError(new Exception("获取异常"));
                    }

                }else {
                    onGetDataListener.onError(new Exception("获取失败"));
                }

            }

            @Override
            public void onError(Throwable e) {
                Log.d("REFRESH_TOKEN",e+"");
                onGetDataListener.onError(new Exception(e));
            }

            @Override
            public void onComplete() {

            }
        });
    }

}
