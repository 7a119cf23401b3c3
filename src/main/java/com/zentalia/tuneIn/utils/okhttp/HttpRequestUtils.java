/*
 * Wraps one OkHttpClient to send GET, POST, PUT and DELETE requests and hands results back on the
 * Android main thread. Each public method forwards to a private request method. That method asks a
 * build helper for a Request with any headers and a form, string, JSON or file body, then enqueues
 * it. When OkHttp answers, parseResponse turns the Response into an OkHttpResponseItem and
 * isSuccessful checks its status. Either onSuccess or onFailure is then posted to the caller's
 * ResultCallback through the main-looper Handler. getExecute is the one synchronous path, and the
 * WithHeaders variants add a Bearer Authorization header when stored token info exists.
 */
package com.zentalia.tuneIn.utils.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zentalia.tuneIn.bean.callback.RefreshTokenCallBack;
import com.zentalia.tuneIn.utils.TuneInToolUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * okhttp的工具类
 */
public class HttpRequestUtils {
    /**
     * Shared by every request this instance sends; the timeouts come from OkHttpDataUtil, so read
     * is 30 s, write 10 s and connect 15 s.
     */
    protected OkHttpClient mOkHttpClient;
    /**
     * Bound to the main looper, so callbacks posted through it run on the UI thread whatever
     * OkHttp thread delivered the response.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Media type for the JSON PUT body; the string POST, by contrast, sends its body with no media
     * type at all.
     */
    public final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Content type given to file uploads by the file PUT.
     */
    private final MediaType MEDIA_OBJECT_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Protected, so instances come only through a subclass; OkHttpUtils keeps a single one.
     */
    protected HttpRequestUtils() {
        OkHttpClient.Builder mOkHttpClient1 = new OkHttpClient.Builder();
        mOkHttpClient = mOkHttpClient1.readTimeout(OkHttpDataUtil.ReadTimeOut, TimeUnit.SECONDS)
                .writeTimeout(OkHttpDataUtil.WriteTimeOut, TimeUnit.SECONDS)
                .connectTimeout(OkHttpDataUtil.ConnectTimeOut, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 提供者，提供get方法
     */
    public void get(String url, ResultCallback callback) {
        // Plain GET with no extra headers; the result arrives on the main thread.
        getRequest(url, callback);
    }

    /**
     * 提供者，提供get方法
     */
    public OkHttpResponseItem getExecute(String url) {
        // Blocks until the whole body is read, so it has to run off the main thread, where Android
        // refuses network calls.
        return getExecuteRequest(url);
    }

    /**
     * get请求，同步！！！
     *
     * @param url
     * @return
     */
    private OkHttpResponseItem getExecuteRequest(String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        if (request == null) return null;
        Call call = mOkHttpClient.newCall(request);
        Response response;
        // Any exception during the call is printed and the method returns null. Unlike the async
        // paths, the status is not checked here, so a 404 comes back as a normal item with code
        // 404.
        try {
            response = call.execute();
            return parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 提供者，提供get方法
     */
    public void get(List<Param> params, String url, ResultCallback callback) {
        // The params list here is sent as request headers, not as query parameters.
        getRequest(params, url, callback);
    }

    /**
     * 提供者，提供get方法
     */
    public void getWithHeaders(Context context, String url, ResultCallback callback) {
        // If stored token info exists, the access token goes out as "Authorization: Bearer
        // <token>" and is the only extra header; otherwise the GET is sent bare.
        RefreshTokenCallBack refreshTokenCallBack = TuneInToolUtils.getRefreshTokenInfo(context);
        if (refreshTokenCallBack != null) {
            List<Param> params = new ArrayList<>();
            params.add(new Param("Authorization", "Bearer " + refreshTokenCallBack.getAuth().getAccess_token()));
            getRequest(params, url, callback);
        } else {
            getRequest(url, callback);
        }
    }

    /**
     * 提供者，提供delete方法
     */
    public void deleteWithHeaders(Context context, String url, ResultCallback callback) {
        // Same token lookup as getWithHeaders, applied to a DELETE.
        RefreshTokenCallBack refreshTokenCallBack = TuneInToolUtils.getRefreshTokenInfo(context);
        if (refreshTokenCallBack != null) {
            List<Param> params = new ArrayList<>();
            params.add(new Param("Authorization", "Bearer " + refreshTokenCallBack.getAuth().getAccess_token()));
            delRequest(url, callback,params);
        } else {
            delRequest(url, callback);
        }
    }

    /**
     * 提供者，提供post方法
     */
    public void postWithHeaders(Context context, String url, List<Param> listParams, ResultCallback callback) {
        // Same token lookup; listParams always go into the form body, and the Authorization
        // header, when present, is the only header sent.
        RefreshTokenCallBack refreshTokenCallBack = TuneInToolUtils.getRefreshTokenInfo(context);
        if (refreshTokenCallBack != null) {
            List<Param> params = new ArrayList<>();
            params.add(new Param("Authorization", "Bearer " + refreshTokenCallBack.getAuth().getAccess_token()));
            postRequest(url, callback, params, listParams);
        } else {
            postRequest(url, callback, listParams);
        }
    }

    /**
     * 提供者，提供delete方法
     */
    public void delete(List<Param> params, String url, ResultCallback callback) {
        // params become headers of the DELETE request.
        delRequest(url, callback, params);
    }

    /**
     * 提供者，提供delete方法
     */
    public void delete(String url, ResultCallback callback) {
        delRequest(url, callback);
    }

    /**
     * 提供者，提供post方法
     */
    public void post(String url, ResultCallback callback) {
        // A null list adds no fields, so this posts an empty form body.
        postRequest(url, callback, null);
    }

    /**
     * 提供者，提供post方法
     */
    public void post(String url, ResultCallback callback, List<Param> params) {
        // params become url-encoded form fields; no headers are added.
        postRequest(url, callback, params);
    }

    /**
     * 提供者，提供post方法
     */
    public void post(String url, ResultCallback callback, List<Param> headers, List<Param> params) {
        // headers go on the request and params into a url-encoded form body.
        postRequest(url, callback, headers, params);
    }

    /**
     * 提供者，提供post方法
     */
    public void post(String url, ResultCallback callback, List<Param> headers, String params) {
        // The string is posted as-is, with no Content-Type set.
        postRequest(url, callback, headers, params);
    }

    /**
     * 提供者，提供put方法
     */
    public void put(String url, ResultCallback callback, List<Param> headers, File params) {
        // Uploads the file as raw bytes typed application/octet-stream.
        putRequest(url, callback, headers, params);
    }

    /**
     * 提供者，提供put方法
     */
    public void put(String url, ResultCallback callback, List<Param> headers, String params) {
        // The string is sent as the body, typed application/json; charset=utf-8.
        putRequest(url, callback, headers, params);
    }

    /**
     * 提供者，提供put方法
     */
    public void put(String url, ResultCallback callback, List<Param> headers, List<Param> params) {
        // Form PUT: params become url-encoded form fields.
        putRequest(url, callback, headers, params);
    }

    /**
     * get请求，异步！！！
     *
     * @param params   请求头
     * @param url      url
     * @param callback 回调
     */
    private void getRequest(List<Param> params, String url, final ResultCallback callback) {
        // Shared flow of every async method below: build the request, enqueue it, then on
        // completion parse the response and route it to onSuccess for 2xx or to onFailure
        // otherwise.
        Request request = buildGetRequestHeader(url, params);
        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp call is nullponter"));
            return;
        }
        //开始请求接口 提供者数据
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers transport errors such as timeouts or refused connections; the IOException
                // is passed through unchanged.
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem responseItem = parseResponse(response);
                // For example, a 404 fails isSuccessful and the caller gets a generic exception
                // without the body, while a 204 counts as success. A null item would also reach
                // onSuccess, but parseResponse returns null only for a null response.
                if (responseItem != null && !isSuccessful(responseItem.code)) {//说明数据有异常,回调出去
                    sendFailCallback(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {//说明正常
                    sendSuccessCallBack(callback, responseItem);
                }
            }
        });
    }

    /**
     * get请求，异步！！！
     *
     * @param url      url
     * @param callback 回调
     */
    private void getRequest(String url, final ResultCallback callback) {
        // Builds a bare GET inline instead of going through buildGetRequestHeader, so no headers
        // are set.
        Request request = new Request.Builder()
                .url(url)
                .build();
        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp call is nullponter"));
            return;
        }
        //开始请求接口 提供者数据
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem responseItem = parseResponse(response);

                if (responseItem != null && !isSuccessful(responseItem.code)) {//说明数据有异常,回调出去
                    sendFailCallback(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {//说明正常
                    sendSuccessCallBack(callback, responseItem);
                }
            }
        });
    }

    /**
     * post表单请求，异步
     *
     * @param url
     */
    private void postRequest(String url, final ResultCallback callback, List<Param> params) {
        // Form POST with no headers; the routing of the result matches getRequest.
        Request request = buildPostRequest(url, params);
        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        //开始请求接口 提供者数据
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem responseItem = parseResponse(response);
                if (responseItem != null && !isSuccessful(responseItem.code)) {//说明数据有异常,回调出去
                    sendFailCallback(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {//说明正常
                    sendSuccessCallBack(callback, responseItem);
                }
            }
        });
    }

    /**
     * 带请求头的post表单请求，异步
     *
     * @param url
     */
    private void postRequest(String url, final ResultCallback callback, List<Param> headers, List<Param> params) {
        // Headers and form fields are both applied in buildPostRequest before the call is
        // enqueued.
        Request request = buildPostRequest(url, headers, params);
        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        //开始请求接口 提供者数据
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem responseItem = parseResponse(response);
                if (responseItem != null && !isSuccessful(responseItem.code)) {//说明数据有异常,回调出去
                    sendFailCallback(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {//说明正常
                    sendSuccessCallBack(callback, responseItem);
                }
            }
        });
    }

    /**
     * 带请求头的post字符串请求，异步
     *
     * @param url
     */
    private void postRequest(String url, final ResultCallback callback, List<Param> headers, String params) {
        // The string body is sent unchanged, without a media type.
        Request request = buildPostRequest(url, headers, params);
        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        //开始请求接口 提供者数据
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem responseItem = parseResponse(response);
                // Logs the parsed item and its status to logcat on every response; no other async
                // path does this.
                Log.d("LOGIN_TAG","responseItem=" + responseItem);
                if (responseItem!=null){
                    Log.d("LOGIN_TAG","responseItem.code=" + responseItem.code);
                }
                if (responseItem != null && !isSuccessful(responseItem.code)) {//说明数据有异常,回调出去
                    sendFailCallback(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {//说明正常
                    sendSuccessCallBack(callback, responseItem);
                }
            }
        });
    }

    /**
     * 带请求头的put文件请求，异步
     *
     * @param url
     */
    private void putRequest(String url, final ResultCallback callback, List<Param> headers, File params) {
        // OkHttp reads the file when it writes the body on its own thread, so the file must still
        // exist when the request is sent; a read error there reaches onFailure.
        Request request = buildPutRequest(url, headers, params);
        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        //开始请求接口 提供者数据
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem responseItem = parseResponse(response);
                if (responseItem != null && !isSuccessful(responseItem.code)) {//说明数据有异常,回调出去
                    sendFailCallback(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {//说明正常
                    sendSuccessCallBack(callback, responseItem);
                }
            }
        });
    }

    /**
     * delete请求，异步
     *
     * @param url
     */
    private void delRequest(String url, final ResultCallback callback) {
        // DELETE with no body and no extra headers.
        Request request = new Request.Builder()
                .url(url)
                .delete()
                .build();
        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        //开始请求接口 提供者数据
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem responseItem = parseResponse(response);
                if (responseItem != null && !isSuccessful(responseItem.code)) {//说明数据有异常,回调出去
                    sendFailCallback(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {//说明正常
                    sendSuccessCallBack(callback, responseItem);
                }
            }
        });
    }/**
     * 带请求头的delete请求，异步
     *
     * @param url
     */
    private void delRequest(String url, final ResultCallback callback, List<Param> headers) {
        // Headers come from buildDelRequestHeader; the result routing matches the other async
        // methods.
        Request request = buildDelRequestHeader(url,headers);
        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        //开始请求接口 提供者数据
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem responseItem = parseResponse(response);
                if (responseItem != null && !isSuccessful(responseItem.code)) {//说明数据有异常,回调出去
                    sendFailCallback(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {//说明正常
                    sendSuccessCallBack(callback, responseItem);
                }
            }
        });
    }

    /**
     * 带请求头的put表单请求，异步
     *
     * @param url
     */
    private void putRequest(String url, final ResultCallback callback, List<Param> headers, List<Param> params) {
        // Form PUT with headers; the routing matches getRequest.
        Request request = buildPutRequest(url, headers, params);
        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        //开始请求接口 提供者数据
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem responseItem = parseResponse(response);
                if (responseItem != null && !isSuccessful(responseItem.code)) {//说明数据有异常,回调出去
                    sendFailCallback(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {//说明正常
                    sendSuccessCallBack(callback, responseItem);
                }
            }
        });
    }

    /**
     * 带请求头的put JSON请求，异步
     *
     * @param url
     */
    private void putRequest(String url, final ResultCallback callback, List<Param> headers, String params) {
        // JSON PUT with headers; the string is not checked as JSON before sending.
        Request request = buildPutRequest(url, headers, params);
        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        //开始请求接口 提供者数据
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem responseItem = parseResponse(response);
                if (responseItem != null && !isSuccessful(responseItem.code)) {//说明数据有异常,回调出去
                    sendFailCallback(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {//说明正常
                    sendSuccessCallBack(callback, responseItem);
                }
            }
        });
    }


    /**
     * 给主UI线程
     *
     * @param callback
     * @param e
     */
    private void sendFailCallback(final ResultCallback callback, final Exception e) {
        // Posting to the main looper keeps onFailure on the UI thread; a null callback turns the
        // request into fire-and-forget.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    private void sendSuccessCallBack(final ResultCallback callback, final Object responseItem) {
        // The item is handed over as Object through the raw ResultCallback type, so a subclass's T
        // must accept an OkHttpResponseItem or its onSuccess fails with a ClassCastException at
        // runtime.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(responseItem);
                }
            }
        });
    }


    /**
     * 构建带请求头的delete请求
     *
     * @param url
     * @param params
     * @return
     */
    private Request buildDelRequestHeader(String url, List<Param> params) {
        // addHeader appends, so a key given twice is sent twice rather than replaced.
        Request.Builder builder = new Request.Builder();
        if (params != null) {
            for (Param param : params) {
                builder.addHeader(param.key, param.value);
            }
        }
        //开始模拟delete请求
        return builder.url(url)
                .delete()
                .build();
    }
    /**
     * 构建带请求头的get请求
     *
     * @param url
     * @param params
     * @return
     */
    private Request buildGetRequestHeader(String url, List<Param> params) {
        //设置请求头
        Request.Builder builder = new Request.Builder();
        // Same append rule as the DELETE builder; a null list leaves a GET with no extra headers.
        if (params != null) {
            for (Param param : params) {
                builder.addHeader(param.key, param.value);
            }
        }
        //开始模拟get请求
        return builder.url(url)
                .build();
    }

    /**
     * 构建post表单请求
     *
     * @param url
     * @return
     */
    private Request buildPostRequest(String url, List<Param> params) {
        //设置动态参数
        FormBody.Builder builder = new FormBody.Builder();
        // FormBody.Builder url-encodes each key and value; a null or empty list still yields an
        // empty form body, so the request is a POST either way.
        if (params != null) {
            for (Param param : params) {
                builder.add(param.key, param.value);
            }
        }
        FormBody requestBody = builder.build();
        //开始模拟post请求
        return new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
    }

    /**
     * 构建带请求头的post表单请求
     *
     * @param url
     * @return
     */
    private Request buildPostRequest(String url, List<Param> headers, List<Param> params) {
        //地址和Header头的设置
        Request.Builder build = new Request.Builder();
        // Headers are appended in list order, the same as in the other builders.
        if (headers != null) {
            for (Param param : headers) {
                build.addHeader(param.key, param.value);
            }
        }
        //参数的设置
        //设置动态参数
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Param param : params) {
                builder.add(param.key, param.value);
            }
        }
        FormBody requestBody = builder.build();

        //开始模拟post请求
        return build.url(url)
                .post(requestBody)
                .build();
    }

    /**
     * 构建带请求头的post字符串请求
     *
     * @param url
     * @return
     */
    private Request buildPostRequest(String url, List<Param> headers, String params) {
        //地址和Header头的设置
        Request.Builder build = new Request.Builder();
        if (headers != null) {
            for (Param param : headers) {
                build.addHeader(param.key, param.value);
            }
        }
        // With a null media type OkHttp encodes the string as UTF-8 and sends no Content-Type
        // header.
        RequestBody body = RequestBody.create(null, params);

        //开始模拟post请求
        return build.url(url)
                .post(body)
                .build();
    }

    /**
     * 构建带请求头的put表单请求
     *
     * @param url
     * @return
     */
    private Request buildPutRequest(String url, List<Param> headers, List<Param> params) {
        //地址和Header头的设置
        Request.Builder build = new Request.Builder();
        if (headers != null) {
            for (Param param : headers) {
                build.addHeader(param.key, param.value);
            }
        }
        //参数的设置
        //设置动态参数
        FormBody.Builder builder = new FormBody.Builder();
        // Same form encoding as the POST builder, but the body is attached with put().
        if (params != null) {
            for (Param param : params) {
                builder.add(param.key, param.value);
            }
        }
        FormBody requestBody = builder.build();

        //开始模拟put请求
        return build.url(url)
                .put(requestBody)//是put的请求
                .build();
    }

    /**
     * 构建带请求头的put文件请求
     *
     * @param url
     * @return
     */
    private Request buildPutRequest(String url, List<Param> headers, File file) {
        //地址和Header头的设置
        Request.Builder build = new Request.Builder();
        if (headers != null) {
            for (Param param : headers) {
                build.addHeader(param.key, param.value);
            }
        }
        //参数的设置
        RequestBody body = RequestBody.create(MEDIA_OBJECT_STREAM, file);

        //开始模拟put请求
        return build.url(url)
                .put(body)//是put的请求
                .build();
    }

    /**
     * 构建带请求头的put JSON请求
     *
     * @param url
     * @return
     */
    private Request buildPutRequest(String url, List<Param> headers, String params) {
        //地址和Header头的设置
        Request.Builder build = new Request.Builder();
        if (headers != null) {
            for (Param param : headers) {
                build.addHeader(param.key, param.value);
            }
        }
        //参数的设置
        RequestBody body = RequestBody.create(JSON, params);

        //开始模拟put请求
        return build.url(url)
                .put(body)//是put的请求
                .build();
    }

    /**
     * Reads the whole body into memory once, which also closes it. Keeps the raw bytes and a
     * string built from them in the platform default charset, which is UTF-8 on Android, then
     * copies the headers and status. If reading throws an IOException, body holds the exception
     * message and code keeps its default of 200, so the caller's onSuccess receives that item.
     */
    private OkHttpResponseItem parseResponse(Response response) {
        if (response == null) {
            return null;
        }
        OkHttpResponseItem responseItem = new OkHttpResponseItem();
        try {
            responseItem.bytes = response.body().bytes();
            responseItem.body = new String(responseItem.bytes);
            responseItem.headers = response.headers();
            responseItem.code = response.code();
        } catch (IOException e) {
            responseItem.body = e.getMessage();
        } finally {
            return responseItem;
        }
    }

    /**
     * 是否是成功
     *
     * @param code
     * @return
     */
    private boolean isSuccessful(int code) {
        // Only 200 through 299 inclusive pass; 199, 300 and 404 all fail.
        return code >= 200 && code < 300 ? true : false;
    }


    /**
     * Implemented by callers; both methods run on the main thread, and each async request calls
     * one of them.
     */
    public abstract static class ResultCallback<T> {
        public abstract void onFailure(Exception e);

        public abstract void onSuccess(T responseItem);
    }

    /**
     * Used both for headers and for form fields, depending on which list it is passed in. The
     * no-argument constructor leaves key and value null, and OkHttp's header and form builders
     * throw on a null name or value.
     */
    public static class Param {
        public Param() {
        }

        public Param(String mKey, String mValue) {
            this.key = mKey;
            this.value = mValue;
        }

        String key;
        String value;
    }
}
