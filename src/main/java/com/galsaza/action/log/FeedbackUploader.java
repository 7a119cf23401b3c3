/*
 * Collects firmware logs from master devices and their slaves, and sends feedback reports,
 * reporting each outcome through FeedbackCallback. downloadFirmwareLogs asks every master for a
 * system log, waits six seconds on the main thread, downloads it, then fetches that master's
 * slaves one by one on a worker thread. completedCount goes up for each finished or abandoned
 * device, and whichever event brings it to totalCount fires the callback. sendFeedback runs on its
 * own thread, starts a one-second poller and then an upload whose callbacks only set status and
 * result. The poller turns those into the callback, or into a timeout after 90 seconds.
 */
package com.galsaza.action.log;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zentalia.statisticslibrary.StatisticManager;
import com.zentalia.statisticslibrary.model.OnUpLoadLogListener;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.action.log.firmware.FirmwareLogClient;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.log.request.FeedbackRequest;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.utils.FileUtils;
import config.AppConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FeedbackUploader {
    /**
     * There is a single shared instance, so the counters, the device list and the polling state
     * below are shared by all callers.
     */
    private static FeedbackUploader instance;

    /**
     * This is the current polling timer; startPolling cancels any earlier one before creating a
     * new one, so only the latest sendFeedback gets polled and called back.
     */
    private Timer timer;
    /**
     * Holds the callback of the latest downloadFirmwareLogs call; sendFeedback does not use it and
     * passes its own callback to the poller instead.
     */
    FeedbackCallback callback;
    /**
     * Posts the delayed master log download onto the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reset per run in downloadFirmwareLogs, then advanced from SysLog callbacks, the main-thread
     * download and slave worker threads; each advance is compared with totalCount to decide
     * whether the run is over.
     */
    private int completedCount = 0;//完成的task数量

    private int totalCount = 0;//task总量

    /**
     * Device list of the latest download run, searched by findSlaveDevices to pair slaves with
     * their master.
     */
    List<DeviceInfoParam> devices = null;
    /**
     * Makes AppLogger.init run only on the first sendFeedback of this instance.
     */
    boolean firstRun = true;

    private FeedbackUploader() {
    }

    /**
     * Result handed to the feedback callback; startPolling resets it to null, and the upload
     * callbacks create or replace it.
     */
    private HttpResult result = new HttpResult();
    // -1: 进行中, 0: 成功, 1: 失败
    private int status = -1;

    /**
     * Being static synchronized, the method already holds the FeedbackUploader.class lock, so the
     * inner block re-enters the same lock; the first call creates the one instance and later calls
     * return it.
     */
    public static synchronized FeedbackUploader getInstance() {
        if (instance != null)
            return instance;
        synchronized (FeedbackUploader.class) {
            if(instance == null){
                instance = new FeedbackUploader();
            }
        }

        return instance;
    }

    /**
     * Starts a firmware log run over a flat list such as the one LogUtils.getAllDevices builds.
     * Only masters trigger a request here; slaves are reached later through their master. A null
     * or empty list fails at once. With one master and two slaves, totalCount is 3 and the run
     * ends when three devices have been counted.
     */
    public void downloadFirmwareLogs(List<DeviceInfoParam> devices, FeedbackCallback callback) {

        this.callback = callback;
        this.devices = devices;
        if(this.devices == null || this.devices.size() <= 0){
            AppLogger.log("FEEDBACK", "firmware size is 0");
            if (this.callback != null)
                this.callback.onFailure(new Exception("firmware size is null"));
            return;
        }
        // totalCount includes slaves, which are counted as they finish or, in bulk, when their
        // master fails.
        totalCount = this.devices.size();
        completedCount = 0;
        AppLogger.log("FEEDBACK", "start download " + totalCount + " firmware log.");
        for(int i = 0; i < totalCount; i++){

            DeviceInfoParam param = this.devices.get(i);
            if(param.isbMasterDev()){
                // Each master request is wrapped so that a failure also counts its slaves, which
                // will then never be fetched.
                FirmwareLogClient.requestSysLog(param, countSlavesOnFailure(param, masterCallback));
            }
        }
    }

    /**
     * First stage per master: a successful log request moves on to downloading that log.
     */
    FirmwareLogClient.SysLogCallback masterCallback = new FirmwareLogClient.SysLogCallback() {
        @Override
        public void onSuccess(DeviceInfoParam param) {
            AppLogger.log("FEEDBACK", "getsyslog Success.");
            downloadMasterLog(param);
        }

        @Override
        public void onFailure(Throwable exception) {
            AppLogger.log("FEEDBACK", "getsyslog Failed: " + exception.getMessage());
            // A failed master counts as one device; its slaves are never fetched and are counted
            // by the wrapper from countSlavesOnFailure.
            completedCount++;
            // Only the event that completes the count reports; earlier outcomes are just counted,
            // so a run whose last event is a failure reports failure even if other devices
            // succeeded.
            if(completedCount < totalCount)
                return;
            if(callback != null)
                callback.onFailure(new Exception(exception));
        }
    };


    /**
     * Second stage per master, after its log file download.
     */
    FirmwareLogClient.SysLogCallback downloadCallback = new FirmwareLogClient.SysLogCallback() {
        @Override
        public void onSuccess(DeviceInfoParam param) {
            AppLogger.log("FEEDBACK", "download " + param.getMasterName() + " log success.");
            completedCount++;
            // Example: a master plus two slaves gives totalCount 3. This success makes 1, so the
            // slaves are fetched, and the last slave brings the count to 3 and reports success. A
            // master with no slaves while other devices are still pending returns from
            // downloadSlaveLogs without counting anything.
            if(completedCount < totalCount){
                downloadSlaveLogs(param);
                return;
            }
            if(callback != null)
                callback.onSuccess(null);

        }

        @Override
        public void onFailure(Throwable exception) {
            AppLogger.log("FEEDBACK", "download firmware log failed: " + exception.getMessage());
            // The master's slaves were already counted by the countSlavesOnFailure wrapper, so
            // only the master itself is added here.
            completedCount++;
            if(completedCount < totalCount)
                return;
            if(callback != null)
                callback.onFailure(new Exception(exception));
        }
    };

    /**
     * After 90 000 ms the poller gives up and reports whatever status it has.
     */
    private final int timeoutMs =  90 * 1000;
    /**
     * Polls status once a second, starting one second after the call, on the Timer's background
     * thread, so the callback also runs there rather than on the main thread. Status and result
     * are reset first so that a value left by an earlier upload is not reported for this one.
     */
    private void startPolling(final FeedbackCallback callback) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        status = -1;
        result = null;
        final long startTime = System.currentTimeMillis();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 超过90秒后停止轮询并回调当前结果
                if (System.currentTimeMillis() - startTime > timeoutMs) {
                    FeedbackRequest.cancel();
                    if(timer != null)
                        timer.cancel();
                    // At timeout, a finished upload still reports its own outcome; only status -1
                    // becomes a Timeout failure.
                    if (status == 0) {
                        AppLogger.log("FEEDBACK", "send feedback success");
                        if (callback != null)
                            callback.onSuccess(result);
                    } else if (status == 1) {
                        AppLogger.log("FEEDBACK", "send feedback failed");
                        if (callback != null)
                            callback.onFailure(new Exception(result.message));
                    } else {
                        AppLogger.log("FEEDBACK", "send feedback timeout");
                        if (callback != null)
                            callback.onFailure(new Exception("Timeout"));
                    }
                }
                // 实际检测结果判断是否可以提前停止轮询
                if (status == 0) {
                    AppLogger.log("FEEDBACK", "send feedback success");
                    if(timer != null)
                        timer.cancel();
                    if (callback != null)
                        callback.onSuccess(result);
                } else if (status == 1) {
                    AppLogger.log("FEEDBACK", "send feedback failed");
                    if(timer != null)
                        timer.cancel();
                    if (callback != null)
                        callback.onFailure(new Exception(result.message));
                }
            }
        }, 1000, 1000);
    }

    /**
     * Uploads a feedback report without blocking the caller; the outcome arrives later on the
     * callback through the poller in startPolling.
     */
    public void sendFeedback(final LogInfoItem item, final FeedbackCallback callback) {
        Runnable uploadTask = new Runnable() {
            @Override
            public void run() {
                if(firstRun){
                    firstRun = false;
                    AppLogger.init();
                }
                try {
                    Thread.sleep(100);
                    // startPolling runs before uploadLog so that its reset of status and result
                    // cannot wipe out a result the upload has already written.
                    startPolling(callback);
                    uploadLog(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On an exception the pending server request is cancelled; a poller that has
                    // already started keeps running and reports by status or by timeout.
                    FeedbackRequest.cancel();
                }
            }
        };
        Thread thread = new Thread(uploadTask);
        thread.start();
    }

    /**
     * Hands the report to StatisticManager with the log file path and a JSON email body from
     * LogUtils.buildEmailBody; its listener only records status and result for the poller.
     */
    private void uploadToStatistics(final LogInfoItem item){
        Map<String, String> params = new HashMap<String, String>();
        params.put("osType", "android");
        params.put("logType", item.issueType);
        // Uses the uuid of the selected device, or "unknow" when none is selected.
        params.put("uuid", WAApplication.instance.selectedDevice == null ? "unknow" : WAApplication.instance.selectedDevice.devStatus.uuid);
        params.put("project", item.appName);
        params.put("formatVersion", "1");
        // 邮件内容 Json格式化
        params.put("EMAIL_MSG", com.galsaza.action.log.LogUtils.buildEmailBody(item));
        params.put("FILE_PATH", item.filePath);
        StatisticManager.getInstance().beginUpload(params, new OnUpLoadLogListener() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                // The log file is deleted only after a successful upload; on failure it stays on
                // disk.
                FileUtils.deleteFile(item.filePath);
                AppLogger.log("FEEDBACK", "beginUpload success");
                if (result == null) {
                    result = new HttpResult();
                }
                // AppConfig.uploadResultAsJson decides whether the message is the whole response
                // map as JSON or just its confirmationID entry.
                if(AppConfig.uploadResultAsJson){
                    Gson gson = new Gson();
                    String json = gson.toJson(data);
                    result.message = json;
                }else
                    result.message = (String) data.get("confirmationID");

                status = 0;
            }

            @Override
            public void onFaile(Exception e) {
                if (result == null) {
                    result = new HttpResult();
                }
                if (e != null) {
                    AppLogger.log("FEEDBACK", "beginUpload onFaile: "+e.getMessage());
                    result.message = e.getMessage();
                }
                status = 1;
            }
        });

    }

    /**
     * Sends the report through FeedbackRequest, and a null response counts as failure. The
     * response object itself becomes result, replacing any message stored earlier.
     */
    private void uploadToServer(final LogInfoItem item){
        FeedbackRequest.send(item, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (o == null) {
                    this.onFailure(new Exception("error"));
                    return;
                }
                if (result == null) {
                    result = new HttpResult();
                }
                result = (HttpResult) o;
                if (result == null) {
                    this.onFailure(new Exception("error"));
                } else {
                    status = 0;
                }
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                FeedbackRequest.cancel();
                if (result == null) {
                    result = new HttpResult();
                }
                if (error != null) result.message = error.getMessage();
                status = 1;
            }
        });
    }

    /**
     * AppConfig.useStatisticsUpload picks the upload path; both paths end by setting status for
     * the poller.
     */
    private void uploadLog(final LogInfoItem item){
        if(AppConfig.useStatisticsUpload)
            uploadToStatistics(item);
        else
            uploadToServer(item);
    }

    /**
     * Waits 6000 ms on the main thread after the log request succeeds, then downloads. The file
     * name is master-, then the master name and a yyyyMMdd_HHmmss timestamp, with all spaces
     * removed, so "Living Room" gives master-LivingRoom-<timestamp>.log.
     */
    private void downloadMasterLog(final DeviceInfoParam param){
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String fileName = "master-"+param.getMasterName() + "-" + s.format(new Date())+".log";
                fileName = fileName.replace(" ", "");
                FirmwareLogClient.downloadSysLog(fileName, param, countSlavesOnFailure(param, downloadCallback));
            }
        }, 6000);

    }

    /**
     * Wraps a callback so that a failure first adds the master's slave count to completedCount and
     * then forwards; success is forwarded unchanged. Without this, a failed master's slaves would
     * never be counted and the run could not reach totalCount.
     */
    private FirmwareLogClient.SysLogCallback countSlavesOnFailure(final DeviceInfoParam master, final FirmwareLogClient.SysLogCallback target) {
        return new FirmwareLogClient.SysLogCallback() {
            @Override
            public void onSuccess(DeviceInfoParam param) {
                target.onSuccess(param);
            }

            @Override
            public void onFailure(Throwable exception) {
                List<DeviceInfoParam> slaves = findSlaveDevices(master);
                if (slaves != null)
                    completedCount += slaves.size();
                target.onFailure(exception);
            }
        };
    }

    /**
     * Slaves are non-master entries whose router equals the master's uuid, the link that
     * LogUtils.getAllDevices sets. Returns null when the device list is empty, and otherwise a
     * list that may be empty.
     */
    private List<DeviceInfoParam> findSlaveDevices(DeviceInfoParam masterDevice){
        if(this.devices == null || this.devices.size() <= 0)
            return null;
        List<DeviceInfoParam> slaves = new ArrayList<>();
        for(int i = 0; i < this.devices.size(); i++){
            DeviceInfoParam param = this.devices.get(i);
            if(param.isbMasterDev())
                continue;
            else if(param.getRouter().equals(masterDevice.getUuid())){
                slaves.add(param);
            }
        }
        return slaves;

    }
    /**
     * Fetches the slaves on a new thread because downloadSlaveLogList sleeps six seconds per
     * slave; nothing happens when the master has no slaves.
     */
    private void downloadSlaveLogs(final DeviceInfoParam param){
        final List<DeviceInfoParam> slaves = findSlaveDevices(param);
        if(slaves == null || slaves.size() <= 0)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppLogger.log("FEEDBACK", "download " + param.getMasterName() + " slave device log start++++");
                FeedbackUploader.this.downloadSlaveLogList(slaves);
                AppLogger.log("FEEDBACK", "download " + param.getMasterName() + " slave device log end----");
            }
        }).start();
    }

    /**
     * Handles slaves strictly one after another: request the log, wait 6000 ms, then download into
     * slave-<master>-<slave>-<timestamp>.log. Each slave is counted once downloadSlaveSysLog
     * returns, and the slave that brings completedCount to totalCount reports success.
     */
    private void downloadSlaveLogList(List<DeviceInfoParam> list){
        if(list == null || list.size() <= 0)
            return;
        int size = list.size();
        for(int i = 0; i < size; i++){
            DeviceInfoParam param = list.get(i);
            FirmwareLogClient.requestSlaveSysLog(param);
            try {
                Thread.sleep(6000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String fileName = "slave-"+param.getMasterName() + "-" +  param.getSlaveName() + "-" + s.format(new Date())+".log";
            fileName = fileName.replace(" ", "");
            FirmwareLogClient.downloadSlaveSysLog(fileName, param);
            AppLogger.log("FEEDBACK", "download slave device "+ param.getSlaveName() +" log success.");
            completedCount++;
            if(completedCount < totalCount)
                continue;
            if(callback != null)
                callback.onSuccess(null);

        }
    }

    /**
     * onSuccess gets the upload result for sendFeedback and null for a finished firmware log run.
     */
    public interface FeedbackCallback {
        void onSuccess(HttpResult result);
        void onFailure(Exception error);
    }
}
