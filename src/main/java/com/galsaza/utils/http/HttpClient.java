/*
 * Wraps one OkHttpClient behind asynchronous GET, DELETE, POST and PUT helpers and one blocking
 * GET. Each public method forwards to an enqueue method. That method builds a Request, enqueues
 * it, turns the response into an HttpResult through parseResponse, and posts success or failure to
 * the main thread via mainHandler. Statuses 2xx and 304 count as success. Static helpers choose
 * the http or https URL prefix and one of three singleton clients (plain, old certificate, new
 * certificate) from a device's security string and AppConfig.forceHttps.
 */
package com.galsaza.utils.http;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.action.log.AppLogger;
import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;

import config.AppConfig;

import java.io.File;
import java.io.IOException;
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

public class HttpClient {
    /**
     * Used as the content type of string PUT bodies; its charset makes OkHttp encode the string as
     * UTF-8, while binaryType labels file PUT bodies.
     */
    public final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
    private final MediaType binaryType = MediaType.parse("application/octet-stream");

    /**
     * One name and value pair, used both for request headers and for form fields; the builders
     * read the package-private fields directly and add pairs in list order.
     */
    public static class NameValue {
        String name;
        String value;

        public NameValue() {}
        public NameValue(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Receives the outcome on the main thread. The enqueue paths use it as a raw type, so
     * onSuccess gets an HttpResult, or null, typed as Object.
     */
    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T result);
        public abstract void onFailure(Exception error);
    }

    // ======================================================
    // Fields
    // ======================================================

    protected OkHttpClient client;
    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever thread starts
     * the request or delivers the response.
     */
    private Handler mainHandler;

    // ======================================================
    // Constructor
    // ======================================================

    protected HttpClient() {
        // Default client: 30 s read, 10 s write and 15 s connect time-outs, plus a
        // RetryInterceptor that resends at most once after a non-2xx response. CertHttpBase
        // replaces this client with its own.
        client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new RetryInterceptor(1))
                .build();

        // The main looper is named explicitly, so the constructor may run on any thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    // ======================================================
    // GET
    // ======================================================

    public void getAsync(String rawUrl, ResultCallback callback) {
        // Plain GET with no extra headers; the outcome arrives later on the main thread.
        enqueueGet(rawUrl, callback);
    }

    /**
     * Blocks the calling thread until the whole response is read. Unlike the asynchronous paths it
     * does not filter by status, so a 500 response comes back as an HttpResult with statusCode
     * 500.
     */
    public HttpResult getSync(String rawUrl) {
        return executeSync(rawUrl);
    }

    private HttpResult executeSync(String rawUrl) {
        HttpResult ret = null;

        // url() throws IllegalArgumentException for text it cannot parse as an http or https URL;
        // this happens before the try block, so the exception reaches the caller instead of
        // becoming null.
        Request request = new Request.Builder()
                .url(rawUrl)
                .build();

        if (request == null) {
            return ret;
        }

        Call call = client.newCall(request);

        try {
            // Any failure while sending or reading, a time-out included, is printed and leaves ret
            // null.
            Response response = call.execute();
            ret = parseResponse(response);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    // ======================================================
    // GET (Headers)
    // ======================================================

    public void getWithHeadersAsync(List<NameValue> headers, String rawUrl, ResultCallback callback)
    {
        // Each pair in headers becomes one request header; a null list sends none.
        enqueueGetWithHeaders(headers, rawUrl, callback);
    }

    // ======================================================
    // DELETE (Headers)
    // ======================================================

    public void deleteWithHeadersAsync(List<NameValue> headers, String rawUrl, ResultCallback callback)
    {
        // The private method takes the header list last, unlike this public one.
        enqueueDeleteWithHeaders(rawUrl, callback, headers);
    }

    // ======================================================
    // DELETE
    // ======================================================

    public void deleteAsync(String rawUrl, ResultCallback callback)
    {
        enqueueDelete(rawUrl, callback);
    }

    // ======================================================
    // POST
    // ======================================================

    public void postFormAsync(String rawUrl, ResultCallback callback, List<NameValue> values)
    {
        // Sends values as an application/x-www-form-urlencoded body with no extra headers; a null
        // list posts an empty form.
        enqueuePostForm(rawUrl, callback, values);
    }

    public void postFormBodyAsync(String rawUrl, ResultCallback callback, List<NameValue> headers, List<NameValue> values)
    {
        // Like postFormAsync but also adds the given headers.
        enqueuePostFormBody(rawUrl, callback, headers, values);
    }

    public void postStringBodyAsync(String rawUrl, ResultCallback callback, List<NameValue> headers, String body)
    {
        // body is sent as UTF-8 text with no Content-Type taken from the body, so any content type
        // must come from headers.
        enqueuePostStringBody(rawUrl, callback, headers, body);
    }

    // ======================================================
    // PUT
    // ======================================================

    public void putFileAsync(String rawUrl, ResultCallback callback, List<NameValue> headers, File file)
    {
        // The file is sent as application/octet-stream and is read from disk only when the request
        // body is written.
        enqueuePutFile(rawUrl, callback, headers, file);
    }

    public void putStringAsync(String rawUrl, ResultCallback callback, List<NameValue> headers, String data)
    {
        // data is sent with content type application/json; charset=utf-8.
        enqueuePutString(rawUrl, callback, headers, data);
    }

    public void putFormAsync(String rawUrl, ResultCallback callback, List<NameValue> headers, List<NameValue> values)
    {
        // Sends values as a form-encoded PUT body together with the given headers.
        enqueuePutForm(rawUrl, callback, headers, values);
    }

    // ======================================================
    // Enqueue implementations
    // ======================================================

    private void enqueueGetWithHeaders(List<NameValue> headers, String rawUrl, final ResultCallback callback)
    {
        // Every enqueue method follows the same steps: build the Request, create a Call on the
        // shared client, enqueue it, then map the response to a callback. A builder that throws,
        // for example on a malformed URL, throws on the caller's thread and no callback runs.
        Request request = buildGetRequest(rawUrl, headers);

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = client.newCall(request);
        if (call == null) {
            notifyFailure(callback, new Exception("okhttp call is nullponter"));
            return;
        }

        // OkHttp runs the call on its dispatcher threads and invokes one of the two methods below
        // there; both only post to mainHandler, so no user callback runs on the dispatcher thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reached for transport errors such as refused connections or time-outs; an HTTP
                // error status arrives in onResponse instead.
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // parseResponse reads the whole body here, on the dispatcher thread, before
                // anything is posted.
                HttpResult result = parseResponse(response);

                if (result != null) {
                    // A status from 200 to 299, or 304, counts as success; for example, a 204
                    // reaches onSuccess while a 404 reaches onFailure.
                    if (isSuccessCode(result.statusCode)) {
                        notifySuccess(callback, result);
                    } else {
                        // The exception message is the response body text, so a 500 whose body
                        // reads "Internal error" gives onFailure an exception with exactly that
                        // message.
                        notifyFailure(callback, new Exception(result.message));
                    }
                }
                else {
                    // parseResponse returns null only for a null response; that case is still
                    // reported as success, so success handlers must accept null data.
                    notifySuccess(callback, result);
                }
            }
        });
    }

    /**
     * GET without custom headers; otherwise the same flow as enqueueGetWithHeaders.
     */
    private void enqueueGet(String rawUrl, final ResultCallback callback)
    {
        // Built inline instead of through buildGetRequest; a null header list there would produce
        // the same request.
        Request request = new Request.Builder()
                .url(rawUrl)
                .build();

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = client.newCall(request);
        if (call == null) {
            notifyFailure(callback, new Exception("okhttp call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResult result = parseResponse(response);

                // If the body could not be read, parseResponse leaves statusCode at its default
                // 200, so the result still counts as success here.
                if (result != null) {
                    if (isSuccessCode(result.statusCode)) {
                        notifySuccess(callback, result);
                    } else {
                        notifyFailure(callback, new Exception(result.message));
                    }
                }
                else {
                    notifySuccess(callback, result);
                }
            }
        });
    }

    /**
     * Form POST without custom headers, built by buildFormPostRequest.
     */
    private void enqueuePostForm(String rawUrl, final ResultCallback callback, List<NameValue> values)
    {
        Request request = buildFormPostRequest(rawUrl, values);

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = client.newCall(request);

        if (call == null) {
            notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResult result = parseResponse(response);

                if (result != null) {
                    if (isSuccessCode(result.statusCode)) {
                        notifySuccess(callback, result);
                    } else {
                        notifyFailure(callback, new Exception(result.message));
                    }
                }
                else {
                    notifySuccess(callback, result);
                }
            }
        });
    }

    /**
     * Form POST with headers; outcome handling matches the other enqueue methods.
     */
    private void enqueuePostFormBody(String rawUrl, final ResultCallback callback, List<NameValue> headers, List<NameValue> values)
    {
        Request request = buildFormPostWithHeaders(rawUrl, headers, values);

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = client.newCall(request);

        if (call == null) {
            notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResult result = parseResponse(response);

                if (result != null) {
                    if (isSuccessCode(result.statusCode)) {
                        notifySuccess(callback, result);
                    } else {
                        notifyFailure(callback, new Exception(result.message));
                    }
                }
                else {
                    notifySuccess(callback, result);
                }
            }
        });
    }

    /**
     * POST of raw string text; a null body makes RequestBody.create throw NullPointerException in
     * the builder, before any callback.
     */
    private void enqueuePostStringBody(String rawUrl, final ResultCallback callback, List<NameValue> headers, String body)
    {
        Request request = buildStringPostRequest(rawUrl, headers, body);

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = client.newCall(request);

        if (call == null) {
            notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResult result = parseResponse(response);

                if (result != null) {
                    if (isSuccessCode(result.statusCode)) {
                        notifySuccess(callback, result);
                    } else {
                        notifyFailure(callback, new Exception(result.message));
                    }
                }
                else {
                    notifySuccess(callback, result);
                }
            }
        });
    }

    /**
     * PUT of a file; a missing or unreadable file surfaces as an IOException while the body is
     * written, which OkHttp reports through onFailure.
     */
    private void enqueuePutFile(String rawUrl, final ResultCallback callback, List<NameValue> headers, File file)
    {
        Request request = buildFilePutRequest(rawUrl, headers, file);

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = client.newCall(request);

        if (call == null) {
            notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResult result = parseResponse(response);

                if (result != null) {
                    if (isSuccessCode(result.statusCode)) {
                        notifySuccess(callback, result);
                    } else {
                        notifyFailure(callback, new Exception(result.message));
                    }
                }
                else {
                    notifySuccess(callback, result);
                }
            }
        });
    }

    /**
     * DELETE without custom headers or a caller-supplied body.
     */
    private void enqueueDelete(String rawUrl, final ResultCallback callback)
    {
        Request request = new Request.Builder()
                .url(rawUrl)
                .delete()
                .build();

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = client.newCall(request);

        if (call == null) {
            notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResult result = parseResponse(response);

                if (result != null) {
                    if (isSuccessCode(result.statusCode)) {
                        notifySuccess(callback, result);
                    } else {
                        notifyFailure(callback, new Exception(result.message));
                    }
                }
                else {
                    notifySuccess(callback, result);
                }
            }
        });
    }

    /**
     * DELETE with headers; here the header list is the last parameter.
     */
    private void enqueueDeleteWithHeaders(String rawUrl, final ResultCallback callback, List<NameValue> headers)
    {
        Request request = buildDeleteRequest(rawUrl, headers);

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = client.newCall(request);

        if (call == null) {
            notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResult result = parseResponse(response);

                if (result != null) {
                    if (isSuccessCode(result.statusCode)) {
                        notifySuccess(callback, result);
                    } else {
                        notifyFailure(callback, new Exception(result.message));
                    }
                }
                else {
                    notifySuccess(callback, result);
                }
            }
        });
    }

    /**
     * Form-encoded PUT with headers, built by buildFormPutRequest.
     */
    private void enqueuePutForm(String rawUrl, final ResultCallback callback, List<NameValue> headers, List<NameValue> values)
    {
        Request request = buildFormPutRequest(rawUrl, headers, values);

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = client.newCall(request);

        if (call == null) {
            notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResult result = parseResponse(response);

                if (result != null) {
                    if (isSuccessCode(result.statusCode)) {
                        notifySuccess(callback, result);
                    } else {
                        notifyFailure(callback, new Exception(result.message));
                    }
                }
                else {
                    notifySuccess(callback, result);
                }
            }
        });
    }

    /**
     * JSON string PUT with headers; outcome handling matches the other enqueue methods.
     */
    private void enqueuePutString(String rawUrl, final ResultCallback callback, List<NameValue> headers, String data)
    {
        Request request = buildStringPutRequest(rawUrl, headers, data);

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = client.newCall(request);

        if (call == null) {
            notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResult result = parseResponse(response);

                if (result != null) {
                    if (isSuccessCode(result.statusCode)) {
                        notifySuccess(callback, result);
                    } else {
                        notifyFailure(callback, new Exception(result.message));
                    }
                }
                else {
                    notifySuccess(callback, result);
                }
            }
        });
    }

    // ======================================================
    // NotifyCallback
    // ======================================================

    private void notifyFailure(final ResultCallback callback, final Exception error) {
        // Logs the error message under the AUDIO-UI tag, then runs onFailure. Because the work is
        // posted, the callback runs only after the current method returns, even when called from
        // the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // Logging is skipped when error is null; onFailure still runs and receives null.
                if (error != null) {
                    AppLogger.log("AUDIO-UI", "http request error:" + error.getMessage());
                }

                // With a null callback the request is fire-and-forget and only the log line
                // remains.
                if (callback != null)
                    callback.onFailure(error);
            }
        });
    }

    /**
     * data is the parsed HttpResult, or null; a null callback discards it.
     */
    private void notifySuccess(final ResultCallback callback, final Object data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSuccess(data);
            }
        });
    }

    /**
     * Statuses 2xx plus 304 Not Modified count as success: 200 and 299 pass, while 300, 301 and
     * 404 fail.
     */
    private boolean isSuccessCode(int code) {
        if ((code >= 200 && code < 300) || code == 304)
            return true;
        else
            return false;
    }

    // ======================================================
    // Method to build okhttp Request
    // ======================================================

    private Request buildDeleteRequest(String rawUrl, List<NameValue> headers)
    {
        Request ret = null;
        Request.Builder requestBuilder = new Request.Builder();

        // addHeader appends, so two pairs with the same name send that header twice instead of
        // replacing it; a null list adds no headers.
        if (headers != null) {
            for (NameValue nv : headers) {
                requestBuilder.addHeader(nv.name, nv.value);
            }
        }

        ret = requestBuilder
                .url(rawUrl)
                .delete()
                .build();

        return ret;
    }

    /**
     * Applies the headers in list order and leaves the method as GET.
     */
    private Request buildGetRequest(String rawUrl, List<NameValue> headers)
    {
        Request ret = null;
        Request.Builder requestBuilder = new Request.Builder();

        if (headers != null) {
            for (NameValue nv : headers) {
                requestBuilder.addHeader(nv.name, nv.value);
            }
        }

        ret = requestBuilder
                .url(rawUrl)
                .build();

        return ret;
    }

    private Request buildFormPostRequest(String rawUrl, List<NameValue> values)
    {
        Request ret = null;

        // FormBody percent-encodes each name and value, keeps list order and keeps duplicates; a
        // null or empty list yields an empty form body.
        FormBody.Builder requestBodyBuilder = new FormBody.Builder();
        if (values != null) {
            for (NameValue nv : values) {
                requestBodyBuilder.add(nv.name, nv.value);
            }
        }

        FormBody requestBody = requestBodyBuilder.build();

        ret = new Request.Builder()
                .url(rawUrl)
                .post(requestBody)
                .build();

        return ret;
    }

    /**
     * Same header handling as buildGetRequest, plus the form body of buildFormPostRequest.
     */
    private Request buildFormPostWithHeaders(String rawUrl, List<NameValue> headers, List<NameValue> values)
    {
        Request ret = null;
        Request.Builder requestBuilder = new Request.Builder();

        if (headers != null) {
            for (NameValue nv : headers) {
                requestBuilder.addHeader(nv.name, nv.value);
            }
        }

        FormBody.Builder requestBodyBuilder = new FormBody.Builder();
        if (values != null) {
            for (NameValue nv : values) {
                requestBodyBuilder.add(nv.name, nv.value);
            }
        }

        FormBody requestBody = requestBodyBuilder.build();

        ret = requestBuilder
                .url(rawUrl)
                .post(requestBody)
                .build();

        return ret;
    }

    private Request buildStringPostRequest(String rawUrl, List<NameValue> headers, String body)
    {
        Request ret = null;

        Request.Builder reqBuilder = new Request.Builder();

        if (headers != null) {
            for (NameValue nv : headers) {
                reqBuilder.addHeader(nv.name, nv.value);
            }
        }

        // A null media type means no Content-Type comes from the body, and OkHttp encodes the
        // string as UTF-8.
        RequestBody reqBody = RequestBody.create(null, body);

        ret = reqBuilder
                .url(rawUrl)
                .post(reqBody)
                .build();

        return ret;
    }

    /**
     * Like buildFormPostWithHeaders, but with method PUT.
     */
    private Request buildFormPutRequest(String rawUrl, List<NameValue> headers, List<NameValue> values)
    {
        Request ret = null;
        Request.Builder requestBuilder = new Request.Builder();

        if (headers != null) {
            for (NameValue nv : headers) {
                requestBuilder.addHeader(nv.name, nv.value);
            }
        }

        FormBody.Builder requestBodyBuilder = new FormBody.Builder();
        if (values != null) {
            for (NameValue nv : values) {
                requestBodyBuilder.add(nv.name, nv.value);
            }
        }

        FormBody requestBody = requestBodyBuilder.build();

        ret = requestBuilder
                .url(rawUrl)
                .put(requestBody)
                .build();

        return ret;
    }

    private Request buildFilePutRequest(String rawUrl, List<NameValue> headers, File file)
    {
        Request ret = null;

        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            for (NameValue nv : headers) {
                requestBuilder.addHeader(nv.name, nv.value);
            }
        }

        // The file is not read here; RequestBody streams it when the request is written, so the
        // file must still exist at that point.
        RequestBody reqBody = RequestBody.create(binaryType, file);

        ret = requestBuilder
                .url(rawUrl)
                .put(reqBody)
                .build();

        return ret;
    }

    private Request buildStringPutRequest(String rawUrl, List<NameValue> headers, String data)
    {
        Request ret = null;

        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            for (NameValue nv : headers) {
                requestBuilder.addHeader(nv.name, nv.value);
            }
        }

        // The charset=utf-8 in jsonType decides how OkHttp encodes data.
        RequestBody reqBody = RequestBody.create(jsonType, data);

        ret = requestBuilder
                .url(rawUrl)
                .put(reqBody)
                .build();

        return ret;
    }

    // ======================================================
    // Method to parse okhttp Response
    // ======================================================

    private HttpResult parseResponse(Response response) {
        // Turns an OkHttp response into an HttpResult, reading the whole body into memory; reading
        // the body also closes it.
        HttpResult ret = null;
        if (response == null) {
            return ret;
        }

        ret = new HttpResult();

        try {
            // Fields are filled in order, so if reading the body throws, message holds the error
            // text, headers stay null and statusCode keeps its default 200.
            ret.body = response.body().bytes();
            // The bytes are decoded with the platform default charset, whatever charset the
            // response declares.
            ret.message = new String(ret.body);
            ret.headers = response.headers();
            ret.statusCode = response.code();
        } catch (IOException e) {
            ret.message = e.getMessage();
        } catch (Throwable e) {
        }

        return ret;
    }

    // ======================================================
    // Scheme selection by the device's security type
    // ======================================================

    private static boolean isHttpsScheme(String scheme)
    {
        return isHttpsOnly(scheme)
                || isHttps2Scheme(scheme);
    }

    private static boolean isHttpsOnly(String scheme)
    {
        // Picks the old certificate: exactly https, or, under forceHttps, any value except
        // https/2.0. null compares unequal, so it counts only under forceHttps.
        return "https".equals(scheme)
                || (AppConfig.forceHttps && !"https/2.0".equals(scheme));
    }

    private static boolean isHttps2Scheme(String scheme)
    {
        // Exactly https/2.0, or any value under forceHttps.
        return "https/2.0".equals(scheme)
                || AppConfig.forceHttps;
    }

    public static String buildUrlPrefix(DeviceItem device) {
        if (isHttpsScheme(device.devStatus.security)) {
            return "https://" + device.IP + "/httpapi.asp?command=";
        }
        else {
            return "http://" + device.IP + "/httpapi.asp?command=";
        }
    }

    /**
     * Builds the same prefix from a DeviceInfoParam's security and IP.
     */
    public static String buildUrlPrefix(DeviceInfoParam para) {
        if (isHttpsScheme(para.security)) {
            return "https://" + para.IP + "/httpapi.asp?command=";
        }
        else {
            return "http://" + para.IP + "/httpapi.asp?command=";
        }
    }

    /**
     * The request goes to the group master's host and names the slave in the command as SlaveIP:
     * followed by the slave's IP; the scheme follows the slave's security value, not the master's.
     */
    public static String buildSlaveUrlPrefix(DeviceInfoParam para, String ipGroupMaster) {
        if (isHttpsScheme(para.security)) {
            return "https://" + ipGroupMaster + "/httpapi.asp?command=SlaveIP:"+ para.IP;
        }
        else {
            return "http://" + ipGroupMaster + "/httpapi.asp?command=SlaveIP:"+ para.IP;
        }
    }

    /**
     * Returns PlainHttpClient when device or devStatus is null or the scheme is not https,
     * OldCertHttpClient for https-only and NewCertHttpClient for https/2.0.
     */
    public static HttpClient forDevice(DeviceItem device) {
        if (device == null) {
            return PlainHttpClient.getInstance();
        }

        if (device.devStatus == null) {
            return PlainHttpClient.getInstance();
        }

        if (isHttpsScheme(device.devStatus.security)) {
            // The https-only test runs first, so under AppConfig.forceHttps every value except
            // https/2.0 lands on the old certificate.
            if (isHttpsOnly(device.devStatus.security)) {
                return OldCertHttpClient.getInstance();
            }
            else {
                return NewCertHttpClient.getInstance();
            }
        }
        else {
            return PlainHttpClient.getInstance();
        }
    }

    /**
     * Returns only the scheme part, by the same rule as buildUrlPrefix.
     */
    public static String schemePrefix(String security) {
        if (isHttpsScheme(security)) {
            return "https://";
        }
        else {
            return "http://";
        }
    }

    /**
     * Same selection as forDevice but takes the security string directly; a null string gives
     * PlainHttpClient unless forceHttps is set.
     */
    public static HttpClient forUrl(String security) {
        if (isHttpsScheme(security)) {
            if (isHttpsOnly(security)) {
                return OldCertHttpClient.getInstance();
            }
            else {
                return NewCertHttpClient.getInstance();
            }
        }
        else {
            return PlainHttpClient.getInstance();
        }
    }
}
