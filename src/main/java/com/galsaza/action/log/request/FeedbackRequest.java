/*
 * Zips the logs under the item's filePath into one fixed zip path, then PUTs that zip
 * asynchronously to UPLOAD_URL with a timestamped name in the query. The server's answer is passed
 * to the caller's callback unless cancel was called in the meantime.
 */
package com.galsaza.action.log.request;

import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.LogUtils;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.utils.http.PlainHttpClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sends a feedback to the log server without the statistics library: the item's logs are zipped
 * into {@link LogUtils#zipFilePath} and put under the zip's name, and the server's answer is
 * handed to the callback. A cancelled request reports nothing.
 */
public class FeedbackRequest {
    /**
     * The log server's upload address, a setting; the zip's name is appended.
     */
    public static String UPLOAD_URL = "https://developer.company.example:8183/apiv1/log?type=Android&path=";
    /**
     * Volatile because the upload callbacks read it on another thread. There is one flag for all
     * uploads, so cancel silences every upload that is still running.
     */
    private static volatile boolean cancelled = false;

    public static void send(LogInfoItem item, final EmptyResultCallback callback) {
        // Cleared at the start of each send, so a cancel made before this call has no effect on
        // it.
        cancelled = false;
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // For appName "App", this gives "App-" plus yyyyMMdd_HHmmss plus ".zip". The name is used
        // only in the URL, since the file itself is always zipFilePath.
        item.zipFileName = item.appName + "-" + time + ".zip";
        LogUtils.zipFiles(item.filePath, LogUtils.zipFilePath);
        PlainHttpClient.getInstance().putFileAsync(UPLOAD_URL + item.zipFileName, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (!cancelled && callback != null) {
                    // A result that is not an HttpResult reaches the caller as null.
                    callback.onSuccess(result instanceof HttpResult ? result : null);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (!cancelled && callback != null) {
                    callback.onFailure(error);
                }
            }
        }, null, new File(LogUtils.zipFilePath));
    }

    public static void cancel() {
        cancelled = true;
    }
}
