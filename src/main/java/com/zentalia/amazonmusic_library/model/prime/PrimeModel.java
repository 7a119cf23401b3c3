/*
 * Fetches Prime music node data and search results through Retrofit. Node pages are served from a
 * local cache while their max-age lasts, and fresh replies that carry a Cache-Control max-age are
 * stored. Each request turns the HTTP status into OnGetResultListener calls: 200 gives the body
 * text, 409 a purchase or message payload, and other codes an error. A 403 calls refreshToken once
 * and, on success, repeats the request with retried=true so a second 403 becomes an error. A
 * failed refresh sends the user to login, which needs the Context to be a FragmentActivity.
 */
package com.zentalia.amazonmusic_library.model.prime;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.PrimeMusicCacheItem;
import com.zentalia.amazonmusic_library.model.BaseModel;
import com.zentalia.amazonmusic_library.model.OnGetDataListener;
import com.zentalia.amazonmusic_library.model.OnGetResultListener;
import com.zentalia.amazonmusic_library.model.account.AMTokenModel;
import com.zentalia.amazonmusic_library.model.prime.IModel.IPrimeModel;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.PrimeMusicCacheHelper;
import com.zentalia.amazonmusic_library.utils.RetrofitServiceManager;
import com.zentalia.amazonmusic_library.utils.ToolUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Prime music 层
 */

public class PrimeModel extends BaseModel {
    /**
     * Rebuilt from RetrofitServiceManager at the start of each request, so it only holds the
     * service used by the latest call.
     */
    private IPrimeModel iPrimeModel;
    private Context mContext;
    /**
     * Cache of response text keyed by the requested path URL, with save time and max-age stored as
     * strings.
     */
    private PrimeMusicCacheHelper primeMusicCacheHelper;

    public PrimeModel(Context context) {
        super(context);
        this.mContext = context;
        primeMusicCacheHelper = new PrimeMusicCacheHelper();
    }

    /**
     * Public entry point; the first attempt always starts with retried=false.
     */
    public void getPrimeNodeData(final String path_url, final OnGetResultListener onGetDataListener) {
        getPrimeNodeData(path_url, onGetDataListener, false);
    }

    private void getPrimeNodeData(final String path_url, final OnGetResultListener onGetDataListener, final boolean retried) {
        iPrimeModel = RetrofitServiceManager.getInstance(mContext).create(IPrimeModel.class);
        // Times are in seconds: saved at 1000 with max-age "300", a request at 1200 gives 200 <
        // 300 and returns the cached text, while at 1300 the difference equals 300 and the network
        // is used.
        if (primeMusicCacheHelper.hasHistoryItem(path_url)) {
            try {
                PrimeMusicCacheItem primeMusicCacheItem = primeMusicCacheHelper.searchCacheItem(path_url);
                if (null != primeMusicCacheItem){
                    long cachetime = Long.parseLong(primeMusicCacheItem.getSaveTime());
                    // Spaces are stripped from the stored max-age text before parsing.
                    long max_age = Long.parseLong((primeMusicCacheItem.getCacheTime()).replace(" ", ""));
                    long timestamp = System.currentTimeMillis() / 1000;
                    if (timestamp - cachetime < max_age) {
                        onGetDataListener.onSuccess(primeMusicCacheItem.getLoaddata());
                        return;
                    }
                }
            } catch (Exception e) {
                // A cache entry that can't be parsed is ignored and the request falls through to
                // the network.
                e.printStackTrace();
            }
        }
        observe(iPrimeModel.getPrimeNodeData(path_url)).subscribe(new DisposableObserver<Response<ResponseBody>>() {
            @Override
            public void onNext(Response<ResponseBody> response) {
                int code = response.code();
                Log.d("getPrimeBaseData", "code=" + code);
                if (code == 200) {
                    ResponseBody body;
                    try {
                        // Only replies whose Cache-Control contains "max-age" are cached, with the
                        // save time taken at arrival.
                        String cache = response.headers().get("Cache-Control");
                        body = response.body();
                        // The body stream can be read once, so the same string is used for both
                        // the cache entry and the listener.
                        String result = body.string();
                        if (cache != null && cache.contains("max-age")){
                            final PrimeMusicCacheItem primeMusicCacheItem = new PrimeMusicCacheItem();
                            primeMusicCacheItem.setSaveTime("" + System.currentTimeMillis()/1000);
                            primeMusicCacheItem.setLoadurl("" + path_url);
                            primeMusicCacheItem.setLoaddata("" + result);
                            // Stores everything after the first '=' as the max-age; "max-age=300"
                            // stores "300".
                            primeMusicCacheItem.setCacheTime("" + cache.substring(cache.indexOf("=") + 1));
                            primeMusicCacheHelper.addCacheItem(primeMusicCacheItem);
                        }
                        Log.d("getPrimeBaseDataCACHE", "cache=" + cache);
                        Log.d("getPrimeBaseData", "result=" + result);
                        onGetDataListener.onSuccess(result);
                    } catch (IOException e) {
                        // A failure to read the body is reported as code 500 rather than the HTTP
                        // status.
                        onGetDataListener.onError(new Exception(getResString(R.string.primemusic_primemusic_Unexpected_error)), 500);
                        e.printStackTrace();
                    }
                } else if (code == 403 && !retried){
                    refreshToken(new OnGetDataListener() {
                        @Override
                        public void onSuccess(Object data) {
                            getPrimeNodeData(path_url, onGetDataListener, true);
                        }

                        @Override
                        public void onError(Exception error) {
                            // The cast throws if the Context passed to the constructor is not a
                            // FragmentActivity.
                            ToolUtils.gotoLogin((FragmentActivity) mContext);
                        }
                    });
                } else if (code == 409) {
                    Log.d("getPrimeBaseData", "response.body()=" + response.errorBody());
                    try {
                        String msg = response.errorBody().string();
                        // A 409 whose text mentions "upsell_banner" goes to onNeedBuy with the raw
                        // text. Any other 409 is read as JSON: its "result" value without '#' is
                        // used as a key into "generalErrorReports", so "#E1" looks up
                        // generalErrorReports.E1 and that text goes to onShowMsg.
                        if (msg.contains("upsell_banner")){
                            onGetDataListener.onNeedBuy(msg);
                        } else {
                            JSONObject json = new JSONObject(msg);
                            String key = json.getString("result").replace("#", "");
                            JSONObject jsonErrorMsg = json.getJSONObject("generalErrorReports");
                            String errormsg = jsonErrorMsg.getString(key);
                            onGetDataListener.onShowMsg(errormsg);
                            Log.d("getPrimeBaseData", "errorcontent=" + errormsg);
                        }
                        Log.d("getPrimeBaseData", "result=" + msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("getPrimeBaseData", "e=" + e);
                        // Missing fields or text that is not JSON end here as a generic error
                        // carrying code 409.
                        onGetDataListener.onError(new Exception(getResString(R.string.primemusic_primemusic_Unexpected_error)), code);
                    }
                } else {
                    Log.d("getPrimeBaseData", "response.body()=" + response.errorBody());
                    onGetDataListener.onError(new Exception(getResString(R.string.primemusic_primemusic_Unexpected_error)), code);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Log.d("getPrimeBaseData", "e=" + throwable);
                // Transport failures such as no network have no HTTP status, so they are reported
                // as 500.
                onGetDataListener.onError(new Exception(throwable), 500);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void getNodeDataBySearch(final String keyWords, final OnGetResultListener onGetDataListener) {
        getNodeDataBySearch(keyWords, onGetDataListener, false);
    }

    /**
     * Same status handling as getPrimeNodeData, but without the cache, and every 409 is passed to
     * onNeedBuy.
     */
    private void getNodeDataBySearch(final String keyWords, final OnGetResultListener onGetDataListener, final boolean retried) {
        iPrimeModel = RetrofitServiceManager.getInstance(mContext).create(IPrimeModel.class);
        observe(iPrimeModel.getDataBySearch(keyWords)).subscribe(new DisposableObserver<Response<ResponseBody>>() {
            @Override
            public void onNext(Response<ResponseBody> response) {
                int code = response.code();
                Log.d("getNodeDataBySearch", "code=" + code);
                if (code == 200) {
                    ResponseBody body;
                    try {
                        body = response.body();
                        String result = body.string();
                        Log.d("getNodeDataBySearch", "result=" + result);
                        onGetDataListener.onSuccess(result);
                    } catch (IOException e) {
                        onGetDataListener.onError(new Exception(getResString(R.string.primemusic_primemusic_Unexpected_error)), 500);
                        e.printStackTrace();
                    }
                }else if (code == 403 && !retried){
                    refreshToken(new OnGetDataListener() {
                        @Override
                        public void onSuccess(Object data) {
                            getNodeDataBySearch(keyWords, onGetDataListener, true);
                        }

                        @Override
                        public void onError(Exception error) {
                            ToolUtils.gotoLogin((FragmentActivity) mContext);
                        }
                    });
                } else if (code == 409) {
                    Log.d("getPrimeBaseData", "response.body()=" + response.errorBody());
                    try {
                        String msg = response.errorBody().string();
                        Log.d("getPrimeBaseData", "result=" + msg);
                        onGetDataListener.onNeedBuy(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onGetDataListener.onError(new Exception(getResString(R.string.primemusic_primemusic_Unexpected_error)), code);
                    }
                } else {
                    onGetDataListener.onError(new Exception(getResString(R.string.primemusic_primemusic_Unexpected_error)), code);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                onGetDataListener.onError(new Exception(throwable), 500);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Requests a new token using the stored refresh token. The Retrofit instance is built with the
     * token endpoint as its base URL and the given Host and Content-Type headers. With no stored
     * token, the stored info is cleared and the listener fails immediately, without a network
     * call.
     */
    public void refreshToken(final OnGetDataListener onGetDataListener){
        Map<String, String> header = new HashMap<>();
        header.put("Host", "api.amazon.com");
        header.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

        AMTokenModel amTokenModel = RetrofitServiceManager.getInstance(header, "https://api.amazon.com/auth/o2/token/").create(AMTokenModel.class);
        AMTokenBean amTokenBean = ToolUtils.ReadTokenInfoFromLocal(mContext);
        Log.d("REFRESH_TOKEN", "amTokenBean=" + amTokenBean);
        if(null == amTokenBean){
            ToolUtils.SaveTokenInfo2Local(mContext, null);
            onGetDataListener.onError(new Exception("刷新失败了"));
            return;
        }
        String refresh_token = amTokenBean.getRefresh_token();
        String client_id = Constants.AMAZON_MUSIC_CLIENT_ID;
        String client_secret = Constants.AMAZON_MUSIC_SECRET;

        Map<String, String> params = new HashMap<>();
        // Form fields of an OAuth 2 refresh-token grant, posted through
        // AMTokenModel.refreshAmazonToken.
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refresh_token);
        params.put("client_id", client_id);
        params.put("client_secret", client_secret);
        Log.d("REFRESH_TOKEN", "client_id=" + client_id);

        // The call runs on the IO scheduler and results arrive on the main thread, so listener
        // callbacks, the retried request and the login navigation all start on the main thread.
        amTokenModel.refreshAmazonToken(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<AMTokenBean>(){
                    @Override
                    public void onNext(AMTokenBean resp) {
                        // The new token is saved before the listener runs, so anything the
                        // listener starts finds it in storage.
                        ToolUtils.SaveTokenInfo2Local(mContext, resp);
                        onGetDataListener.onSuccess(resp);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Log.d("REFRESH_TOKEN", "" + t);
                        // A rejection by the server (4xx) clears the stored token, so later calls
                        // fail early until the user logs in again; other failures keep it.
                        if (t instanceof HttpException && ((HttpException) t).code() < 500) {
                            ToolUtils.SaveTokenInfo2Local(mContext, null);
                        }
                        onGetDataListener.onError(new Exception("刷新失败了"));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
