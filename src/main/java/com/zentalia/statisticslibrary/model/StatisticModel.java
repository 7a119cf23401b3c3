/*
 * Sends statistics over OkHttp to two kinds of endpoint. Event records go to an endpoint whose
 * address, stream name, headers and AWS credentials are read from stored settings on each call.
 * Device info and log-upload requests go as JSON to paths under baseUrl. Every request is
 * enqueued, so each method returns at once and its result reaches the caller's listener later on
 * an OkHttp worker thread. Event bodies are a list of records, each the Base64 of one JSON string
 * plus a newline. Replies are sorted by substring search before Gson parses them.
 */
package com.zentalia.statisticslibrary.model;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zentalia.statisticslibrary.StatisticManager;
import com.zentalia.statisticslibrary.bean.DeviceBackData;
import com.zentalia.statisticslibrary.bean.EventBackData;
import com.zentalia.statisticslibrary.bean.UpEventBean;
import com.zentalia.statisticslibrary.bean.UpLoadMessage;
import com.zentalia.statisticslibrary.utils.AwsInterceptor;
import com.zentalia.statisticslibrary.utils.ZentaLiaInterceptor;
import com.zentalia.statisticslibrary.utils.LogUtils;
import com.zentalia.statisticslibrary.utils.ToolUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StatisticModel {

    /**
     * Prefixed to log messages with no separator after it, so the method name follows it directly.
     */
    private static String SECOND_TAG = "StatisticModel";

    /** Where the statistics service is served; a run on this machine points it at a local server. */
    public static String baseUrl = "https://api.stats.example/datav2/";

    /**
     * Used only to read the stored endpoint settings and credentials through ToolUtils.ReadAwsMsg.
     */
    private Context context;

    public StatisticModel(Application application) {
        this.context = application;
    }

    /**
     * 上报单个事件
     *
     * @param json
     * @param onUpEventListener
     */
    public void reportEvent(String json, OnUpEventListener onUpEventListener) {
        // Each record ends in a newline, so {"a":1} is encoded as {"a":1} followed by \n. The json
        // without it is what onExpire hands back.
        String jsonString = json + "\n";
        // Settings are read fresh on every call, so a refetch by StatisticManager applies to the
        // next report.
        DeviceBackData.ApiBean.DataBean mDataBean = ToolUtils.ReadAwsMsg(context);
        if (mDataBean == null) {
            // With no stored settings it asks StatisticManager to fetch them and drops this event;
            // the listener gets no call.
            StatisticManager.getInstance().reGetAwsMsg(null);
            return;
        }
        // Five fields are checked for empty strings. If any is empty, the event is dropped with no
        // log and no listener call.
        if (mDataBean.getEndpoint().equals("") || mDataBean.getContent_type().equals("") || mDataBean.getId().equals("") || mDataBean.getCert().equals("") || mDataBean.getStreamname().equals("")) {
            return;
        }

        // The provider builds new credentials from the captured id and cert each time it is asked.
        AWSCredentialsProvider mAWSCredentialsProvider = new AWSCredentialsProvider() {
            @Override
            public AWSCredentials getCredentials() {
                return new BasicAWSCredentials(mDataBean.getId(), mDataBean.getCert());
            }

            @Override
            public void refresh() {

            }
        };
        // Service and region go to AwsInterceptor together with the provider, and OkHttp runs that
        // interceptor on every request this client sends.
        AwsInterceptor interceptor = new AwsInterceptor(mAWSCredentialsProvider, mDataBean.getService(), mDataBean.getRegion());
        // A new client is built per call. Only the connect timeout is set, to 15 seconds, so reads
        // and writes use OkHttp's defaults.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).addInterceptor(interceptor).build();

        Request.Builder requestBuilder = new Request.Builder();
        Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
        UpEventBean mUpEventBean = new UpEventBean(mDataBean.getStreamname());
        List<UpEventBean.RecordsBean> mRecordsBeanList = new ArrayList<>();

        // One record wraps the single event; reportEvents builds the same list with one record per
        // string.
        UpEventBean.RecordsBean mRecordsBean = new UpEventBean.RecordsBean();
        mRecordsBean.setData(Base64.encodeToString(jsonString.getBytes(), Base64.NO_WRAP));
        mRecordsBeanList.add(mRecordsBean);
        mUpEventBean.setRecords(mRecordsBeanList);

        String jsonStr = mGson.toJson(mUpEventBean);
        // A null media type leaves the body untyped; the Content-Type header added below supplies
        // the type.
        RequestBody body = FormBody.create(null, jsonStr);
        // Target, content type and token headers all come from the stored settings, and the URL is
        // the stored endpoint, not baseUrl.
        Call call = client.newCall(requestBuilder.url(mDataBean.getEndpoint())
                .addHeader("X-Amz-Target", mDataBean.getAmz_target())
                .addHeader("Content-Type", mDataBean.getContent_type())
                .addHeader("X-Amz-Security-Token", mDataBean.getToken())
                .post(body).build());
        // Callbacks run on an OkHttp worker thread, so listeners must switch to the main thread
        // before touching views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onUpEventListener.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 is parsed. Any other status is logged and reported as a fixed
                // error message without reading the body.
                if (response.code() == 200) {
                    String result = new String(response.body().bytes());
                    // Replies are sorted by substring: a FailedPutCount key means a result to
                    // parse. The expiry check below matches only the start of the phrase that
                    // reportEvents looks for.
                    if (result.contains("FailedPutCount")) {
                        Gson gson = new Gson();
                        EventBackData mEventBackData = gson.fromJson(result, EventBackData.class);
                        onUpEventListener.onSuccess(mEventBackData);
                    } else if (result.contains("The security token included")) {
                        // 凭证过期时交回原始事件数据
                        onUpEventListener.onExpire(json);
                    } else {
                        // Any other 200 reply is handed over raw as the error text.
                        onUpEventListener.onError(result);
                    }
                } else {
                    LogUtils.d("STATISTICS_TAG", SECOND_TAG + "reportEvent 发送失败 code=" + response.code());
                    onUpEventListener.onError("获取失败");
                }
            }
        });
    }

    /**
     * 批量上报事件
     *
     * @param jsonsList
     * @param onUpEventsListener
     */
    public void reportEvents(List<String> jsonsList, OnUpEventsListener onUpEventsListener) {
        // A null or empty list is logged, and the method returns without a listener call.
        if (jsonsList == null || jsonsList.size() < 1) {
            LogUtils.d("STATISTICS_TAG", SECOND_TAG + "reportEvents 上报事件数据为空 jsons=" + jsonsList);
            return;
        }
        // Same settings read and checks as reportEvent; a failure here drops the whole batch
        // without a listener call.
        DeviceBackData.ApiBean.DataBean mDataBean = ToolUtils.ReadAwsMsg(context);
        if (mDataBean == null) {
            StatisticManager.getInstance().reGetAwsMsg(null);
            return;
        }
        if (mDataBean.getEndpoint().equals("") || mDataBean.getContent_type().equals("") || mDataBean.getId().equals("") || mDataBean.getCert().equals("") || mDataBean.getStreamname().equals("")) {
            return;
        }


        AWSCredentialsProvider mAWSCredentialsProvider = new AWSCredentialsProvider() {
            @Override
            public AWSCredentials getCredentials() {
                return new BasicAWSCredentials(mDataBean.getId(), mDataBean.getCert());
            }

            @Override
            public void refresh() {

            }
        };
        AwsInterceptor interceptor = new AwsInterceptor(mAWSCredentialsProvider, mDataBean.getService(), mDataBean.getRegion());
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).addInterceptor(interceptor).build();

        Request.Builder requestBuilder = new Request.Builder();
        Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
        UpEventBean mUpEventBean = new UpEventBean(mDataBean.getStreamname());
        List<UpEventBean.RecordsBean> mRecordsBeanList = new ArrayList<>();
        // Three strings give three records in list order, each string plus a newline encoded on
        // its own.
        for (int i = 0; i < jsonsList.size(); i++) {
            UpEventBean.RecordsBean mRecordsBean = new UpEventBean.RecordsBean();
            String jsonString = jsonsList.get(i) + "\n";
            mRecordsBean.setData(Base64.encodeToString(jsonString.getBytes(), Base64.NO_WRAP));
            mRecordsBeanList.add(mRecordsBean);
        }
        mUpEventBean.setRecords(mRecordsBeanList);

        // The whole batch goes in one request body, so a failed call reports one error for all of
        // it.
        String jsonStr = mGson.toJson(mUpEventBean);
        RequestBody body = FormBody.create(null, jsonStr);
        Call call = client.newCall(requestBuilder.url(mDataBean.getEndpoint())
                .addHeader("X-Amz-Target", mDataBean.getAmz_target())
                .addHeader("Content-Type", mDataBean.getContent_type())
                .addHeader("X-Amz-Security-Token", mDataBean.getToken())
                .post(body).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onUpEventsListener.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    String json = new String(response.body().bytes());

                    // This branch passes the parsed reply on without checking FailedPutCount, so
                    // callers read it and the RequestResponses entries themselves.
                    if (json.contains("FailedPutCount")) {
                        Gson gson = new Gson();
                        EventBackData mEventBackData = gson.fromJson(json, EventBackData.class);
                        onUpEventsListener.onSuccess(mEventBackData);
                    } else if (json.contains("The security token included in the request is invalid.")) {
                        // On an expired token the original strings, without the added newlines, go
                        // back to the caller.
                        onUpEventsListener.onExpire(jsonsList);
                    } else {
                        onUpEventsListener.onError(json);
                    }
                } else {
                    LogUtils.d("STATISTICS_TAG", SECOND_TAG + "reportEvents 发送失败 code=" + response.code());
                    // Unlike reportEvent, a non-200 reply's body is read into the error text along
                    // with the code.
                    onUpEventsListener.onError("获取失败code=" + response.code() + "   msg=" + new String(response.body().bytes()));
                }
            }
        });


    }

    /**
     * 上报设备信息
     *
     * @param json
     * @param onUpDeviceListener
     */
    public void initDevice(String appId, String json, String sessionId, OnUpDeviceListener onUpDeviceListener) {
        // The try covers only building and enqueuing the request. Exceptions there are printed,
        // not passed to the listener; network failures reach it through onError.
        try {
            // The app id, the platform name "android", the sessionId and the body itself go to
            // ZentaLiaInterceptor, which runs on every request this client sends.
            ZentaLiaInterceptor interceptor = new ZentaLiaInterceptor(appId, "android", sessionId, json);
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).addInterceptor(interceptor).build();

            RequestBody body = FormBody.create(MediaType.parse("application/json"), json);
            // baseUrl must end with a slash, because the path is appended directly.
            Request request = new Request.Builder()
                    .url(baseUrl + "app/device/info")
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onUpDeviceListener.onError(e.getMessage());
                    LogUtils.e("STATISTICS_TAG", SECOND_TAG + "e=" + e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A 200 reply is parsed as DeviceBackData with no content check first; other
                    // codes give a fixed error message.
                    if (response.code() == 200) {
                        String json = new String(response.body().bytes());
                        Gson gson = new Gson();
                        DeviceBackData mDeviceBackData = gson.fromJson(json, DeviceBackData.class);
                        onUpDeviceListener.onSuccess(mDeviceBackData);
                    } else {
                        LogUtils.e("STATISTICS_TAG", SECOND_TAG + "initDevice获取数据失败 code=" + response.code());
                        onUpDeviceListener.onError("获取失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取日志上传信息
     *
     * @param json
     * @param onGetUpLoadMessageListener
     */
    public void getUpMessage(String appId, String json, String sessionId, OnGetUpLoadMessageListener onGetUpLoadMessageListener) {
        // Built like initDevice but without the try, so an exception during setup reaches the
        // caller.
        ZentaLiaInterceptor interceptor = new ZentaLiaInterceptor(appId, "android", sessionId, json);
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).addInterceptor(interceptor).build();

        RequestBody body = FormBody.create(MediaType.parse("application/json"), json);
        // Same base URL rule: the path is joined to baseUrl with no separator.
        Request request = new Request.Builder()
                .url(baseUrl + "log/upload")
                .post(body)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures pass the IOException itself; the other paths below create new
                // Exceptions with a message.
                onGetUpLoadMessageListener.onFaile(e);
                LogUtils.d("STATISTICS_TAG", SECOND_TAG + "onError=" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    String json = new String(response.body().bytes());
                    // Any body containing the letters id anywhere, even inside another word such
                    // as valid, passes this check.
                    if (!json.contains("id")) {
                        Exception exception = new Exception("服务器数据异常");
                        onGetUpLoadMessageListener.onFaile(exception);
                        return;
                    }
                    LogUtils.d("STATISTICS_TAG", SECOND_TAG + "json=" + json);
                    // Reply headers are logged as well as the body.
                    LogUtils.d("STATISTICS_TAG", SECOND_TAG + "response.headers().=" + response.headers());
                    Gson gson = new Gson();
                    UpLoadMessage mData = gson.fromJson(json, UpLoadMessage.class);
                    onGetUpLoadMessageListener.onSuccess(mData);

                } else {
                    LogUtils.d("STATISTICS_TAG", SECOND_TAG + "getUpMessage获取数据失败code=" + response.code());
                    Exception exception = new Exception("获取失败");
                    onGetUpLoadMessageListener.onFaile(exception);

                }
            }
        });
    }

    /**
     * 获取设备状态
     *
     * @param map
     */
    public void getDeviceStatus(Map<String, Object> map) {

    }

}
