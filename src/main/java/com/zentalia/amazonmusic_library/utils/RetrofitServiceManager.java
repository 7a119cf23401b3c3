/*
 * Builds a Retrofit instance on its own OkHttp client and hands out service proxies for interface
 * types through create. Every getInstance call builds a new manager and client, so nothing is
 * shared between them. The context variant reads the saved token once through ToolUtils and adds
 * it as a bearer Authorization header to every request, against a fixed base address and with no
 * body converter. The map variant replaces each request's headers with the given map and adds a
 * Gson converter for the given base URL.
 */
package com.zentalia.amazonmusic_library.utils;

import android.content.Context;
import android.util.Log;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitServiceManager {
    /**
     * Connect timeout in seconds; reads and writes use DEFAULT_READ_TIME_OUT, which is 10 seconds.
     */
    private static final int DEFAULT_TIME_OUT = 5; //超时时间 5s
    private static final int DEFAULT_READ_TIME_OUT = 10;
    private Retrofit mRetrofit;

    private RetrofitServiceManager(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);//连接超时时间
        builder.writeTimeout(DEFAULT_READ_TIME_OUT,TimeUnit.SECONDS);//写操作 超时时间
        builder.readTimeout(DEFAULT_READ_TIME_OUT,TimeUnit.SECONDS);//读操作超时时间
        AMTokenBean bean=ToolUtils.ReadTokenInfoFromLocal(context);
        // With no saved token the value stays empty, so requests still carry the Bearer prefix
        // with nothing after it.
        String AccessToken="";
        if(bean!=null){
            AccessToken=bean.getAccess_token();
        }
        {
            // Logs only whether a token exists, never the token itself.
            Log.d("AccessTokenss","token present: "+(AccessToken!=null&&!AccessToken.isEmpty()));
        }
        {
            // The anonymous interceptor can only use effectively final locals, so this copy is
            // needed. It also fixes the token for the whole life of this client, so a token saved
            // later needs a new manager.
            final String finalAccessToken = AccessToken;

            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    Request.Builder request = originalRequest.newBuilder();
                    // addHeader appends, so any Authorization header the request already has is
                    // kept beside this one.
                    request.addHeader("Authorization","Bearer"+" " + finalAccessToken);
                    Request authorised = request.method(originalRequest.method(), originalRequest.body()).build();
                    return chain.proceed(authorised);
                }
            });
        }
        // Only a call adapter is registered here; unlike the map variant, this client has no Gson
        // converter.
        mRetrofit=new Retrofit.Builder()
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://music-api.amazon.com/")
                .build();

    }


    private RetrofitServiceManager(Map<String,String> header,String base_url) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);//连接超时时间
        builder.writeTimeout(DEFAULT_READ_TIME_OUT,TimeUnit.SECONDS);//写操作 超时时间
        builder.readTimeout(DEFAULT_READ_TIME_OUT,TimeUnit.SECONDS);//读操作超时时间
        // With a null map no interceptor is added, and requests go out with only their own
        // headers.
        if(header!=null){
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    // headers(...) replaces every header the request already had with the entries
                    // of the map.
                    Request.Builder builder = originalRequest.newBuilder().headers(Headers.of(header));
                    Request authorised = builder.method(originalRequest.method(), originalRequest.body()).build();
                    return chain.proceed(authorised);
                }
            });
        }
        mRetrofit=new Retrofit.Builder()
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(base_url)
                .build();

    }

    /**
     * Builds a fresh manager and client on every call; nothing is cached.
     */
    public static RetrofitServiceManager getInstance(Context context){
        return new RetrofitServiceManager(context);
    }
    public static RetrofitServiceManager getInstance(Map<String,String> header,String base_url){
        return new RetrofitServiceManager(header,base_url);
    }

    /**
     * Returns a proxy that implements the given interface on this manager's client and settings.
     */
    public <T> T create(Class<T> clazz){

        return mRetrofit.create(clazz);

    }
}
