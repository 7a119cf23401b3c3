/*
 * Collects app analytics events, buffers them in a local database and sends them to a backend
 * through StatisticModel; it also encrypts, zips and uploads log files to S3 with temporary
 * credentials. init stores the configuration, requests the device configuration (collect flag,
 * allowed levels, credentials), starts a retry timer and registers lifecycle callbacks that emit
 * open, foreground and background events. ReportRecord_now sends one event at once, while
 * ReportRecord_delay stores events and sends them in batches of SAVE_COUNT. Unsent rows stay in
 * the database for the timer, and expiry answers trigger reGetAwsMsg, which fetches the
 * configuration again and resends pending rows. Bluetooth and direct-link step records gather in
 * their own tables until a success or failure event flushes them, with observers registered on
 * StatisticObservable. init must run before any other method, because the helpers and the model
 * are only created there.
 */
package com.zentalia.statisticslibrary;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zentalia.statisticslibrary.bean.ActionMoudleBean;
import com.zentalia.statisticslibrary.bean.BLEConnectModel;
import com.zentalia.statisticslibrary.bean.DeviceBackData;
import com.zentalia.statisticslibrary.bean.EmailMsg;
import com.zentalia.statisticslibrary.bean.EventBackData;
import com.zentalia.statisticslibrary.bean.InitDeviceBean;
import com.zentalia.statisticslibrary.bean.LocalEventData;
import com.zentalia.statisticslibrary.bean.MessageStatistic;
import com.zentalia.statisticslibrary.bean.UpLoadMessage;
import com.zentalia.statisticslibrary.bean.UploadLogData;
import com.zentalia.statisticslibrary.model.OnGetUpLoadMessageListener;
import com.zentalia.statisticslibrary.model.OnUpDeviceListener;
import com.zentalia.statisticslibrary.model.OnUpEventListener;
import com.zentalia.statisticslibrary.model.OnUpEventsListener;
import com.zentalia.statisticslibrary.model.OnUpLoadLogListener;
import com.zentalia.statisticslibrary.model.StatisticModel;
import com.zentalia.statisticslibrary.utils.BLEObserver;
import com.zentalia.statisticslibrary.utils.Constants;
import com.zentalia.statisticslibrary.utils.DBHelper;
import com.zentalia.statisticslibrary.utils.DirectLinkForeOrBackObserver;
import com.zentalia.statisticslibrary.utils.DirectLinkObserver;
import com.zentalia.statisticslibrary.utils.LogUtils;
import com.zentalia.statisticslibrary.utils.StatisticObservable;
import com.zentalia.statisticslibrary.utils.StatisticsAESHelper;
import com.zentalia.statisticslibrary.utils.StatisticsDBHelper;
import com.zentalia.statisticslibrary.utils.ToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide statistics entry point. Its state is shared by the report, upload and timer paths,
 * and all of them run through the single instance below.
 */
public class StatisticManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null, but every helper
     * field stays null until init runs.
     */
    private static StatisticManager instance = new StatisticManager();
    private StatisticModel statisticModel;
    private StatisticsDBHelper statisticsDBHelper;
    private Gson gson;
    private String appname;
    private Application application;
    private PackageInfo pi;
    private String versionCode;
    private int formatVersion_info;
    private int formatVersion;
    public String sdkVersion = "1.1";
    public String mappId = "";
    /**
     * Prefix added to every log message from this class.
     */
    private final String SECOND_TAG = "StatisticConfigure";
    /**
     * True while a batch sent by reportrecords has no answer yet. Each of the three batch
     * callbacks clears it, and ReportRecord_delay stores new rows without starting another batch
     * while it is set.
     */
    private boolean isruning_reports;
    /**
     * Threshold for delayed rows: a batch is sent only once at least this many "delay" rows are
     * stored, both when a row is added and when the timer fires.
     */
    public final int SAVE_COUNT = 50;
    /**
     * 15 * 60 * 1000 = 900000 ms, the period between timer runs of getFaliReport after the first
     * run.
     */
    public final long GET_FAIL_TIME = 15 * 60 * 1000L;
    /**
     * Set to true by ReportRecord_delay and to false by ReportRecord_now. reGetAwsMsg reads it to
     * choose which table to resend after credentials expire.
     */
    private boolean isCumulation;//是否在累积上报
    /**
     * Starts true and is replaced by the server flag (1 means collect) on every successful device
     * request. While it is false, both report methods drop events without storing them.
     */
    private boolean isCollect = true;
    /**
     * Values written to each row's report type; the database queries filter rows by them, so the
     * two strings must stay distinct.
     */
    private String report_type_now = "now";
    private String report_type_delay = "delay";

    /**
     * Started minus stopped activities. A change from 0 to 1 means the app came to the foreground,
     * and a drop back to 0 means it went to the background.
     */
    private int activityCount = 0;
    /**
     * Static timestamps for throttling beginUpload. old_time changes only when a call is accepted.
     */
    private static long old_time = 0;
    private static long new_time = 0;
    /**
     * Minimum gap in ms between accepted beginUpload calls. For example, calls at 1000 ms and 4000
     * ms are 3000 < 5000 apart, so the second one fails, and a third call at 6500 ms is accepted.
     */
    public long interval_time = 5000;

    private StatisticManager() {

    }

    public static StatisticManager getInstance() {
        return instance;
    }

    /**
     * Master switch passed to init. When it is false, most public methods return at once;
     * beginUpload still runs, except that it refuses app_crash logs.
     */
    boolean misOpen = false;

    /**
     * Setup order matters: the database helper, model and Gson must exist before any report. The
     * timer's first run is posted 10 s after init, and the version code and application label come
     * from PackageInfo. A missing UUID means first launch: a random 16-hex-character id is stored
     * and no openApp event is sent; later launches send openApp. The method then requests the
     * device configuration, flushes step records left by a killed process and registers the
     * lifecycle callbacks.
     */
    public void init(Application application, String appid_openpro, boolean isOpen) {

        misOpen = isOpen;
        mappId = appid_openpro;
        statisticsDBHelper = new StatisticsDBHelper(DBHelper.me(application));

        //添加定时器
        TimerHandler.postDelayed(myTimerRun, 10 * 1000);

        this.application = application;
        statisticModel = new StatisticModel(application);
        gson = new Gson();

        PackageManager pm = application.getPackageManager();
        try {
            pi = pm.getPackageInfo(application.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        formatVersion_info = 1;
        formatVersion = 2;
        // Only the version code and label resource id are needed. The label is resolved to
        // appname, which goes into request bodies, the S3 log path and upload requests.
        versionCode = pi.versionCode + "";
        int labeRid = pi.applicationInfo.labelRes;
        pi = null;
        appname = application.getResources().getString(labeRid);

        // Persistent device id, read back under the same key by every report and upload path.
        String uuid = ToolUtils.ReadConfigStringData(application, "UUID_KEY", "");
        if (uuid.equals("")) {
            uuid = ToolUtils.randomHexString(16);
            ToolUtils.WriteConfigData(application, "UUID_KEY", uuid);
        }else{
            
            // Runs only when a UUID already existed, so the very first launch reports no openApp
            // event.
            onAppStart();
        }

        initAppByDevices();
        //注册上报本地未上报的事件
        getFailUploadModel();
        //注册app活动状态
        registerActivityLifecycleCallbacks();
    }

    /**
     * Tells the observers the app is in front with a DIRECTLINK_FORE message, then sends an
     * immediate INFO openApp event.
     */
    private void onAppStart(){
        MessageStatistic messageStatistic = new MessageStatistic();
        messageStatistic.setType("DIRECTLINK_FORE");
        StatisticObservable.me().notify(messageStatistic);
        ReportRecord_now("INFO","openApp",null);
    }

    /**
     * Runs at startup. If Bluetooth or direct-link step rows survive from an earlier process, a
     * session never finished, so an ERROR "appKill" step stamped with the current time is
     * appended. Because that module is neither a start nor a cancel module and its level is ERROR,
     * AddModule reports BLEConnectFail and AddMoudle_Direct reports DirectLinkFail, and each of
     * these sends and clears the stored steps.
     */
    private void getFailUploadModel() {
        if (!misOpen) return;
        Log.d("STATISTICS_TAG",SECOND_TAG + "getFailUploadModel 执行了");
        List<BLEConnectModel> list = statisticsDBHelper.queryAllModelData();
        if (list != null && list.size() > 0) {//存在未上传完全的
            Log.d("STATISTICS_TAG",SECOND_TAG + "getFailUploadModel 存在未上传的model");
            BLEConnectModel model = new BLEConnectModel();
            model.setLevel("ERROR");
            model.setModule("appKill");
            model.setPayload(ToolUtils.getNowTime());
            AddModule(model);
        }

        List<ActionMoudleBean> list_direct = statisticsDBHelper.queryAllDirectModelData();
        if (list_direct != null && list_direct.size() > 0) {//存在未上传完全的
            Log.d("STATISTICS_TAG",SECOND_TAG + "getFailUploadModel 存在未上传的model");
            ActionMoudleBean model = new ActionMoudleBean();
            model.setLevel("ERROR");
            model.setModule("appKill");
            model.setPayload(ToolUtils.getNowTime());
            AddMoudle_Direct(model);
        }
    }

    /**
     * Registered only once application is set, which happens in init before this call.
     */
    private void registerActivityLifecycleCallbacks() {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Checked before incrementing, so only the first started activity counts as
                    // entering the foreground.
                    if (activityCount == 0) {
                        Log.d("STATISTICS_TAG",SECOND_TAG + "app进入前台了");
                        onAppForeground();
                    }
                    activityCount++;
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Decremented first, so the background event fires when the last visible
                    // activity stops.
                    activityCount--;
                    if (activityCount == 0 && instance != null) {
                        instance.onAppStop();
                    }

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    /*
    第一次初始化也同样需要请求获取aws信息，但是并不上传
     */
    public void initAppByDevices() {
        // Requests device configuration only when ToolUtils.isExpire reports that the stored data
        // has expired. The request body uses format version 1, unlike the format version 2 written
        // into event payloads.
        try {
            String uuid = ToolUtils.ReadConfigStringData(application, "UUID_KEY", "");
            LogUtils.d("STATISTICS_TAG",SECOND_TAG+"uuiduuid=" + uuid);

            if (!ToolUtils.isExpire(application)) {
                LogUtils.d("STATISTICS_TAG",SECOND_TAG+"initAppByDevices  还没过期不用执行");
                return;
            }
            
            InitDeviceBean initDeviceBean = new InitDeviceBean("android", versionCode, appname, Build.VERSION.RELEASE, Build.MODEL, uuid,formatVersion_info,sdkVersion,mappId);
            String json = gson.toJson(initDeviceBean);
            LogUtils.d("STATISTICS_TAG",SECOND_TAG+"jsonjson=" + json);
            statisticModel.initDevice(appname, json, uuid, new OnUpDeviceListener() {
                @Override
                public void onSuccess(DeviceBackData deviceBackData) {
                    try {
                        // A response counts as valid only when its message contains "success" and
                        // the API data block is present; otherwise the stored configuration is
                        // left as it was.
                        if (deviceBackData != null && deviceBackData.getMessage() != null && deviceBackData.getMessage().contains("success")) {
                            DeviceBackData.ApiBean.DataBean dataBean = deviceBackData.getApi().getData();

                            if (dataBean != null) {
                                isCollect = dataBean.getXZentaliaCollect() == 1;
                                ToolUtils.SaveAwsMsg(application, deviceBackData.getApi().getData());

                                if (dataBean.getAppLevel() != null) {
                                    // appLevel arrives as a JSON string holding a list, for
                                    // example "[\"INFO\",\"ERROR\"]". Both report methods later
                                    // drop any event whose level is missing from this stored list,
                                    // so a WARNING event would be ignored in that example.
                                    List<String> loadLevel = gson.fromJson(dataBean.getAppLevel(), new TypeToken<List<String>>() {
                                    }.getType());// 传入json对象和对象类型,将json转成对象
                                    LogUtils.d("STATISTICS_TAG",SECOND_TAG+"dataBean.getAppLevel()=" + dataBean.getAppLevel());
                                    ToolUtils.setNeedLoadLevel(application, loadLevel);
                                }else{
                                    LogUtils.d("STATISTICS_TAG",SECOND_TAG+"云端没有返回applevel");
                                }

                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e("STATISTICS_TAG",SECOND_TAG+"e=" + e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called when a report answers "expired"; the argument is not read. Unlike initAppByDevices,
     * it always requests fresh configuration and then resends pending rows. After a delayed report
     * it sends every "delay" row as a batch. Otherwise it resends the "now" rows: two or more go
     * as a batch, exactly one goes through reportRecord, and none means nothing is sent.
     */
    public void reGetAwsMsg(Object errors) {
        try {
            String uuid = ToolUtils.ReadConfigStringData(application, "UUID_KEY", "");
            InitDeviceBean initDeviceBean = new InitDeviceBean("android", versionCode, appname, Build.VERSION.RELEASE, Build.MODEL, uuid,formatVersion_info,sdkVersion,mappId);
            String json = gson.toJson(initDeviceBean);
            statisticModel.initDevice(appname, json, uuid, new OnUpDeviceListener() {
                @Override
                public void onSuccess(DeviceBackData deviceBackData) {
                    try {
                        if (deviceBackData != null && deviceBackData.getMessage() != null && deviceBackData.getMessage().contains("success")) {
                            DeviceBackData.ApiBean.DataBean dataBean = deviceBackData.getApi().getData();

                            if (dataBean != null) {
                                isCollect = dataBean.getXZentaliaCollect() == 1;
                                ToolUtils.SaveAwsMsg(application, deviceBackData.getApi().getData());
                                if (isCumulation) {//累积上报
                                    List<LocalEventData> delaydatalists = statisticsDBHelper.queryAllLocalEventData(report_type_delay);
                                    reportrecords(delaydatalists, false);
                                } else {//添加一条
                                    List<LocalEventData> nowdatalists = statisticsDBHelper.queryAllLocalEventData(report_type_now);
                                    if (nowdatalists.size() > 1) {//多条一起上传
                                        reportrecords(nowdatalists, false);
                                    } else if (nowdatalists.size() == 1) {//新增了1条
                                        reportRecord(nowdatalists.get(0));
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of onAppStart for the background transition: a DIRECTLINK_BACK message to the
     * observers, then an INFO backgroundApp event.
     */
    private void onAppStop() {
        MessageStatistic messageStatistic = new MessageStatistic();
        messageStatistic.setType("DIRECTLINK_BACK");
        StatisticObservable.me().notify(messageStatistic);
        ReportRecord_now("INFO","backgroundApp",null);
    }

    private void onAppForeground() {
        ReportRecord_now("INFO","foregroundApp",null);
    }

    /*
      需要传给后台的信息整合在mapdata里
     */
    public void ReportRecord_delay(String level, String action, Map<String, String> mapdata) {
        // Filtering order: master switch, then the collect flag, then the allowed-level list. A
        // null list means no configuration has been stored yet, and the event is dropped.
        if (!misOpen) return;
        try {
            String uuid = ToolUtils.ReadConfigStringData(application, "UUID_KEY", "");
            if(!isCollect)return;
            List<String> needloads = ToolUtils.getNeedLoadLevel(application);
            if (needloads == null) {
                Log.d("STATISTICS_TAG",SECOND_TAG+"找不到对应的level");
                return;
            }
            if (!needloads.contains(level)) {
                return;
            }

            // Marks the latest report as cumulative, so a later credential refresh resends the
            // "delay" table.
            isCumulation = true;
            LocalEventData localEventData = new LocalEventData();

            // Payload sent as the event body. Unlike ReportRecord_now, it carries no level or
            // module key, and data is added only when the caller passed a map.
            Map<String, Object> maps = new HashMap<>();
            maps.put("formatVersion", formatVersion + "");
            maps.put("uuid",uuid);
            maps.put("origin", "android");
            maps.put("currentTime", ToolUtils.getNowTime());
            maps.put("action", action);
            if(mapdata!=null){
                maps.put("data", mapdata);
            }
            localEventData.setReport_content(gson.toJson(maps));
            localEventData.setReport_type("delay");
            // The creation time in ms becomes the row key: reportrecords and reportRecord remove
            // rows by this value after a successful send.
            localEventData.setReport_date(System.currentTimeMillis() + "");
            
            // Stored before any upload check, so the event survives even when no batch is started
            // now.
            statisticsDBHelper.addLocalEventData(localEventData);
            // While a batch is in flight, new rows simply wait for the next trigger.
            if (isruning_reports) {//证明上拨的还没有完成
                return;
            }
            
            List<LocalEventData> mlists = statisticsDBHelper.queryAllLocalEventData(report_type_delay);
            
            // For example, with 49 stored rows nothing is sent, and the 50th call sends all 50
            // rows in one batch.
            if (mlists.size() >= SAVE_COUNT) {
                
                reportrecords(mlists, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
       需要传给后台的信息整合在mapdata里
    */
    public void ReportRecord_now(String level, String action, Map<String, Object> mapdata) {
        // Same guards as ReportRecord_delay. An accepted event is sent at once and is not stored
        // unless the send fails.
        if (!misOpen) return;
    
        try {
            if(!isCollect)return;
        
            List<String> needloads = ToolUtils.getNeedLoadLevel(application);
        
            if (needloads == null) {
                Log.d("STATISTICS_TAG",SECOND_TAG + "获取不到对应的level");
                return;
            } else {
                Log.d("STATISTICS_TAG",SECOND_TAG +"needloads.size="+needloads.size());
                Log.d("STATISTICS_TAG",SECOND_TAG +"needloads="+needloads);
            }

            if (!needloads.contains(level)) {
                return;
            }

            LocalEventData localEventData = new LocalEventData();
            // Marks the latest report as immediate, so a credential refresh resends the "now"
            // table.
            isCumulation = false;
            Map<String, Object> maps = new HashMap<>();
            maps.put("formatVersion", formatVersion + "");
            maps.put("uuid", ToolUtils.ReadConfigStringData(application, "UUID_KEY", ""));
            maps.put("origin", "android");
            maps.put("currentTime", ToolUtils.getNowTime());
            maps.put("action", action);
            maps.put("level", level);

        
            // Bluetooth result: the payload holds every stored step. The level is raised to
            // WARNING when any step was WARNING, and the module comes from the last stored step.
            // All of this is read before removeUploadModel clears the steps, so the steps are gone
            // even if this send later fails.
            if (action.equals("BLEConnectSuccess") || action.equals("BLEConnectFail")) {//成功和失败special
                List<BLEConnectModel> modelsList = statisticsDBHelper.queryAllModelData();
                List<String> modelslevels = statisticsDBHelper.queryAllModelLevel();
                Map<String, Object> datamaps = new HashMap<>();
                datamaps.put("payload", modelsList);
                String mmodule = statisticsDBHelper.queryLastModule();//提前查询下因为下面要清理数据
                if(modelslevels.contains("WARNING")){
                    maps.put("level", "WARNING");
                }
                maps.put("module", mmodule);
                maps.put("deviceUid",ToolUtils.getNowOptionDevice(application));
                maps.put("data", datamaps);
                statisticsDBHelper.removeUploadModel();
        
            } else  if (action.equals("DirectLinkSuccess") || action.equals("DirectLinkFail")) {//成功和失败special
            
                // Direct-link result: observers are detached first, then every stored direct step
                // becomes the payload and the table is cleared. Unlike the Bluetooth branch, the
                // level is never raised.
                removeAllObservable();
                List<ActionMoudleBean> modelsList = statisticsDBHelper.queryAllDirectModelData();
                Map<String, Object> datamaps = new HashMap<>();
            
                datamaps.put("payload", modelsList);
                String mmodule = statisticsDBHelper.queryLastModule();//提前查询下因为下面要清理数据
                maps.put("module", mmodule);
                maps.put("deviceUid", ToolUtils.getNowOptionDevice(application));
                maps.put("data", datamaps);
                statisticsDBHelper.removeDirectModel();
        
            }else {
                // Ordinary events get an empty module. deviceUid is taken from a deviceID entry in
                // the caller data, so {"deviceID": 42} gives "42"; without that key it is "".
                maps.put("module", "");
                if(mapdata!=null){
                    maps.put("data", mapdata);
                    if(mapdata.containsKey("deviceID")){
                        maps.put("deviceUid",mapdata.get("deviceID")+"");
                    }else{
                        maps.put("deviceUid","");
                    }
                }else{
                    maps.put("deviceUid","");
                }
            }
        
            String json = gson.toJson(maps);
            Log.d(SECOND_TAG, "json=" + json);
        
            localEventData.setReport_content(json);
            localEventData.setReport_type(report_type_now);
            localEventData.setReport_date(System.currentTimeMillis() + "");
            // The "now" row is sent directly. reportRecord writes it to the database only on
            // error, and the timer then retries it.
            reportRecord(localEventData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the content of every given row in one request. On success each row is removed by its
     * report date; on expiry the configuration is fetched again and pending rows are resent. On
     * error the rows stay for a later retry, unless ismFail is true (the timer path), in which
     * case they are deleted, so a row gets one timer retry.
     */
    public void reportrecords(final List<LocalEventData> mlists, final boolean ismFail) {
        isruning_reports = true;
        List<String> savelists = getSaveJsonsByLocalEvent(mlists);
        if (statisticModel != null) {
            statisticModel.reportEvents(savelists, new OnUpEventsListener() {
                @Override
                public void onSuccess(EventBackData eventBackData) {
                    LogUtils.d("STATISTICS_TAG",SECOND_TAG + " success");
                    for (LocalEventData localEventData : mlists) {
                        LogUtils.d("KKLLKKL","localEventData.getReport_date()2=" + localEventData.getReport_date() + "content2=" + localEventData.getReport_content());
                        statisticsDBHelper.removeLocalEventData(localEventData.getReport_date());
                    }
                    isruning_reports = false;
                }

                @Override
                public void onExpire(List<String> savelists) {
                    reGetAwsMsg(savelists);
                    isruning_reports = false;
                }

                @Override
                public void onError(String errorMsg) {
                    LogUtils.d("STATISTICS_TAG",SECOND_TAG + "errorMsg=" + errorMsg);
                    isruning_reports = false;
                    if (ismFail) {
                        for (LocalEventData localEventData : mlists) {
                            LogUtils.d("KKLLKKL","localEventData.getReport_date()2=" + localEventData.getReport_date() + "content2=" + localEventData.getReport_content());
                            statisticsDBHelper.removeLocalEventData(localEventData.getReport_date());
                        }
                    }
                }
            });
        }
    }


    /**
     * Sends a single event. Success removes any stored row with the same date, error stores the
     * row for the timer, and expiry triggers a configuration refresh.
     */
    private void reportRecord(final LocalEventData localEventData) {
        if (statisticModel != null) {
            statisticModel.reportEvent(localEventData.getReport_content(), new OnUpEventListener() {
                @Override
                public void onSuccess(EventBackData eventBackData) {

                    statisticsDBHelper.removeLocalEventData(localEventData.getReport_date());
                    LogUtils.d("STATISTICS_TAG",SECOND_TAG + " success");
                }

                @Override
                public void onError(String errorMsg) {
                    statisticsDBHelper.addLocalEventData(localEventData);
                    LogUtils.d("STATISTICS_TAG",SECOND_TAG + " error");
                }

                @Override
                public void onExpire(String connectionID) {
                    reGetAwsMsg(connectionID);
                }
            });

        }
    }

    /**
     * Keeps the list order, so batch contents line up with mlists when rows are removed after
     * success.
     */
    private List<String> getSaveJsonsByLocalEvent(List<LocalEventData> saves) {
        List<String> localEventDataList = new ArrayList<>();
        for (int i = 0; i < saves.size(); i++) {
            localEventDataList.add(saves.get(i).getReport_content());
        }
        return localEventDataList;
    }

    /**
     * Checks run in this order: throttle, null map, missing logType, crash logs while switched
     * off, then missing FILE_PATH. The throttle timestamp is already updated before the later
     * checks, so a rejected call still resets the window. A random confirmationID is written into
     * the caller's map, for example 255 becomes "ff".
     */
    public void beginUpload(final Map<String, String> upLoadParams, final OnUpLoadLogListener onUpLoadLogListener) {
        long time = System.currentTimeMillis();
        new_time = time;
        if (old_time == 0) {
            old_time = time;
        } else {
            if ((new_time - old_time) < interval_time) {
                onUpLoadLogListener.onFaile(new Exception("两次间隔时间过短不执行了"));
                return;
            } else {
                old_time = time;
            }

        }

        Log.d("STATISTICS_TAG",SECOND_TAG + "开始上传了");
        if (upLoadParams == null) {
            onUpLoadLogListener.onFaile(new Exception("上传参数不能为空"));
            return;
        }

        if (upLoadParams.get("logType") == null) {
            onUpLoadLogListener.onFaile(new Exception("日志类型不能为空"));
            return;
        }

        if (!misOpen&&upLoadParams.get("logType").equals("app_crash")) {
            onUpLoadLogListener.onFaile(new Exception("目前关闭了app_crash日志的上传"));
            return;
        }
        
        try {
            final UploadLogData uploadLogData = new UploadLogData();
    
            // Math.random() * 65535 + 1 truncated to int gives an id between 1 and 65535, shown as
            // hex without leading zeros.
            int bigNum = (int)(Math.random()*65535+1);
            String confirmationID = Integer.toHexString(bigNum);
            upLoadParams.put("confirmationID", confirmationID);
            uploadLogData.setUpload_params(gson.toJson(upLoadParams));
    
            if (upLoadParams.get("FILE_PATH") == null || upLoadParams.get("FILE_PATH").equals("")) {
                onUpLoadLogListener.onFaile(new Exception("上传文件路径不能为空！"));
                return;
            }
            
            // Each upload gets a fresh directory AppDir/appname/S3Logs/uuid/logType/<ms>. The
            // source is copied into encrypt/, crash logs go into encrypt/Crash/, and the archive
            // is written to zip/log.zip.
            String logDir = Constants.AppDir + File.separator + appname + File.separator + "S3Logs" + File.separator + upLoadParams.get("uuid") + File.separator + upLoadParams.get("logType") + File.separator + System.currentTimeMillis();
            final String s3LogDir_zip = logDir + File.separator + "zip" + File.separator + "log.zip";
            // 整个加密目录会被压缩，崩溃日志放在其下的子目录中
            final String newFilePath = logDir + File.separator + "encrypt" + File.separator;
            String s3LogDir = newFilePath;
            
                if (upLoadParams.get("logType").equals("app_crash")) {
                    s3LogDir = s3LogDir + "Crash" + File.separator;
            }
    
            // The copy target is the Crash subfolder for crash logs, but encryption and zipping
            // always work on the whole encrypt directory.
            if (ToolUtils.copy(upLoadParams.get("FILE_PATH"), s3LogDir)) {
                StatisticsAESHelper aesHelper = new StatisticsAESHelper();
                //加密
                try {
                    aesHelper.encrypt(s3LogDir);
                } catch (Exception e) {
                    e.printStackTrace();
                    onUpLoadLogListener.onFaile(new Exception("文件加密失败"));
                }
        
                // Zipping runs on a new thread. The upload starts only when makeZIP reports
                // success, and the first attempt uses sendEmailType 0, which allows email
                // metadata.
                Runnable zipRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean isSuccess = ToolUtils.makeZIP(newFilePath, s3LogDir_zip);
                            if (isSuccess) {
                                uploadLogData.setUpload_file_path(s3LogDir_zip);
                                upload(uploadLogData, onUpLoadLogListener, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onUpLoadLogListener.onFaile(new Exception("文件压缩失败1"));
                        }
                    }
                };
                new Thread(zipRunnable).start();
            } else {
                onUpLoadLogListener.onFaile(new Exception("文件复制失败"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * sendEmailType 0 is the first attempt and may attach email metadata; 1 is the single retry
     * without it. getUpMessage returns temporary credentials, the bucket, the object key and a
     * download URL, and those build a fresh S3 client for this transfer.
     */
    public void upload(final UploadLogData uploadLogData, final OnUpLoadLogListener onUpLoadLogListener, final int sendEmailType) {
        String uuid = ToolUtils.ReadConfigStringData(application, "UUID_KEY", "");
        if (statisticModel != null) {
            if (appname == null) {
                appname = "unknow";
            }
            statisticModel.getUpMessage(appname, uploadLogData.getUpload_params(), uuid, new OnGetUpLoadMessageListener() {
                @Override
                public void onSuccess(final UpLoadMessage upLoadMessage) {
                    if (upLoadMessage == null || upLoadMessage.getApi() == null) return;
                    
                    try {
                        BasicSessionCredentials credentials = new BasicSessionCredentials(upLoadMessage.getApi().getData().getId(),
                                upLoadMessage.getApi().getData().getCert(),
                                upLoadMessage.getApi().getData().getToken());
                        AmazonS3Client s3Client = new AmazonS3Client(credentials);
                        TransferUtility transferUtility = new TransferUtility(s3Client, application);
                        
                        final File file = new File(uploadLogData.getUpload_file_path());
                        LogUtils.e("STATISTICS_TAG",SECOND_TAG+"----file.exists()----" + file.exists());
                        LogUtils.e("STATISTICS_TAG",SECOND_TAG+"----getUpload_file_path----" + uploadLogData.getUpload_file_path());
                        // A missing archive is reported both to the listener and as a failed
                        // uploadLog event for this file key.
                        if (!file.exists()||!file.isFile()) {
                            if (onUpLoadLogListener != null) {
                                onUpLoadLogListener.onFaile(new Exception("log文件找不到"));
                            }
                            reportUploadLogs("0",upLoadMessage.getApi().getData().getFileKey());
                            return;
                        }
                        LogUtils.e("STATISTICS_TAG",SECOND_TAG+"----getUpload_file_path----" + uploadLogData.getUpload_file_path());
    
                        // The stored parameter JSON is read back so that EMAIL_MSG and
                        // confirmationID are available inside the transfer callbacks.
                        final Map<String, String> upLoadParams = gson.fromJson(uploadLogData.getUpload_params(),new TypeToken<Map<String, String> >(){}.getType());//反序列化子类

                        TransferObserver observer;
                        
                        String emailMsg = null;
                        // On an email-metadata error the listener receives a failure, yet the file
                        // is still uploaded without metadata, so the same listener can later also
                        // receive onSuccess.
                        if (upLoadParams.get("EMAIL_MSG") != null&&sendEmailType!=1) {
                            try {
                                emailMsg = upLoadParams.get("EMAIL_MSG");
    
                                ObjectMetadata objectMetadata = convertEmailMsg(upLoadMessage, upLoadParams.get("confirmationID"),emailMsg);
                                observer = transferUtility.upload(upLoadMessage.getApi().getData().getBucketName(), upLoadMessage.getApi().getData().getFileKey(), file, objectMetadata);
                            } catch (Exception e) {
                                e.printStackTrace();
    
                                if (onUpLoadLogListener != null) {
                                    onUpLoadLogListener.onFaile(new Exception("邮件内容格式有问题"));
                                }
                                observer = transferUtility.upload(upLoadMessage.getApi().getData().getBucketName(), upLoadMessage.getApi().getData().getFileKey(), file);
                            }
                        } else {
                            observer = transferUtility.upload(upLoadMessage.getApi().getData().getBucketName(), upLoadMessage.getApi().getData().getFileKey(), file);
                        }
                        LogUtils.e("STATISTICS_TAG",SECOND_TAG+"----file----" + uploadLogData.getUpload_file_path());
                        observer.setTransferListener(new TransferListener() {
                            @Override
                            public void onStateChanged(int id, TransferState state) {
                                LogUtils.e("STATISTICS_TAG",SECOND_TAG+"--onStateChanged---state--" + state);
                                // On completion the upload is reported with result "1", the local
                                // archive is deleted, and the caller gets the confirmationID
                                // together with the server download URL.
                                if (TransferState.COMPLETED == state) {
                                    reportUploadLogs("1",upLoadMessage.getApi().getData().getFileKey());
                                    file.delete();
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("confirmationID", upLoadParams.get("confirmationID") + "");
                                    params.put("downloadUrl", upLoadMessage.getApi().getData().getDownloadUrl());
                                    if (onUpLoadLogListener != null) {
                                        onUpLoadLogListener.onSuccess(params);
                                    }
                                } else if (TransferState.FAILED == state) {
                                    if (onUpLoadLogListener != null) {
                                        onUpLoadLogListener.onFaile(new Exception("log文件上传失败failed"));
                                    }
                                    reportUploadLogs("0",upLoadMessage.getApi().getData().getFileKey());
                                    if(sendEmailType!=1) {//第一次失败后不带邮件参数重新上传
                                            upload(uploadLogData, onUpLoadLogListener, 1);
                                        }
                                }
                            }
                            @Override
                            public void onProgressChanged(int id, long current, long total) {
                            }

                            @Override
                            public void onError(int id, Exception e) {
                                e.printStackTrace();
                                if (onUpLoadLogListener != null) {
                                    onUpLoadLogListener.onFaile(e);
                                }
                                reportUploadLogs("0",upLoadMessage.getApi().getData().getFileKey());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (onUpLoadLogListener != null) {
                            onUpLoadLogListener.onFaile(e);
                        }
                    }
                }

                @Override
                public void onFaile(Exception e) {
                    if (onUpLoadLogListener != null) {
                        onUpLoadLogListener.onFaile(e);
                    }
                }
            });
        }
    }

    /**
     * The three S3 metadata key names come from the server list by position: 0 is content, 1 is
     * subject, 2 is recipients. A leading "json=" is stripped before parsing. Values are Base64
     * without line breaks, and an empty recipients value is left out. Invalid JSON returns null;
     * other exceptions reach the caller's catch.
     */
    private ObjectMetadata convertEmailMsg(UpLoadMessage upLoadMessage, String confirmationID,String emailMsg) {
        try {
            Map<String, String> stringStringMap = new HashMap<>();
            ObjectMetadata objectMetadata = new ObjectMetadata();
            String key_content = (String) upLoadMessage.getApi().getData().getS3Metadata().get(0);
            String key_subject = (String) upLoadMessage.getApi().getData().getS3Metadata().get(1);
            String key_support = (String) upLoadMessage.getApi().getData().getS3Metadata().get(2);
    
            emailMsg = emailMsg.replace("json=", "");
            EmailMsg msg = gson.fromJson(emailMsg, EmailMsg.class);
            for (int i = 0; i < msg.getParameter().size(); i++) {
                EmailMsg.ParameterBean bean = msg.getParameter().get(i);
                if (bean.getName().equals("content")) {
                    StringBuilder builder = new StringBuilder();
                    // Body layout: "ConfirmationID:<id>", a blank line, the user text, two line
                    // breaks, then "\nDownloadUri:" followed by the literal text |downloadUrl|.
                    String context = builder.append("ConfirmationID:" + confirmationID + "\n\n").append(bean.getValue() + "\n\n").append("\nDownloadUri:").append("|downloadUrl|").toString();
                    stringStringMap.put(key_content, Base64.encodeToString(context.getBytes(), Base64.NO_WRAP));
                }
                if (bean.getName().equals("subject")) {
                    stringStringMap.put(key_subject, Base64.encodeToString(bean.getValue().getBytes(), Base64.NO_WRAP));
                }
    
                if (bean.getName().equals("recipients")) {
                    if(!bean.getValue().equals("")){
                        stringStringMap.put(key_support, Base64.encodeToString(bean.getValue().getBytes(), Base64.NO_WRAP));
                    }
                }
            }
            objectMetadata.setUserMetadata(stringStringMap);
            return objectMetadata;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns an upload outcome into an INFO uploadLog event; "1" means uploaded and "0" means
     * failed. Nothing is sent when no file key is known.
     */
    private void reportUploadLogs(String result,String fileKey) {
        if(fileKey==null)return;

        String uuid = ToolUtils.ReadConfigStringData(application, "UUID_KEY", "");
        Map<String, Object> upLoadParams = new HashMap<>();
        upLoadParams.put("uuid", uuid);
        upLoadParams.put("fileKey",fileKey);
        upLoadParams.put("result", result);
        ReportRecord_now("INFO", "uploadLog", upLoadParams);
    }

    /**
     * Created during the singleton's static initialisation, so Handler() binds to the looper of
     * the thread that first loads this class.
     */
    private Handler TimerHandler = new Handler();
    /**
     * Reposts itself after every run, even when getFaliReport throws, so retries continue every
     * GET_FAIL_TIME.
     */
    private Runnable myTimerRun = new Runnable() {
        public void run() {
            try {
                getFaliReport();
            } catch (Exception e) {
                e.printStackTrace();
            }
            TimerHandler.postDelayed(this, GET_FAIL_TIME);
        }
    };

    /**
     * Any stored "now" rows are retried, but "delay" rows only once they reach SAVE_COUNT. Both
     * batches use ismFail true, so rows that fail again are deleted rather than kept.
     */
    public void getFaliReport() {
        if (!misOpen) return;
        LogUtils.d("STATISTICS_TAG",SECOND_TAG + "getFaliReport");
        List<LocalEventData> mlists = statisticsDBHelper.queryAllLocalEventData(report_type_now);
        List<LocalEventData> dlists = statisticsDBHelper.queryAllLocalEventData(report_type_delay);

        if (mlists.size() > 0) {//最起码有一条上报
            reportrecords(mlists, true);
        }
        if (dlists.size() >= SAVE_COUNT) {//有一块数据需要上报
            reportrecords(dlists, true);
        }


    }
    
    /**
     * The stored id becomes deviceUid in Bluetooth and direct-link result events.
     */
    public void SetNowOptionDevice(String deviceId){
        if (!misOpen) return;
        ToolUtils.setNowOptionDevice(application,deviceId);
    }

    // 蓝牙设备通讯
    public void AddModule(BLEConnectModel bLEConnectModel) {
        // Every step is stored first. startSearch begins a new session: cached steps are cleared,
        // all observers are dropped and a Bluetooth observer is registered. cancelBLEConnect only
        // drops observers. Any other step at ERROR level ends the session with a BLEConnectFail
        // report that carries all stored steps.
        if (!misOpen) return;
        statisticsDBHelper.addUploadModel(bLEConnectModel);
        if (bLEConnectModel.getModule().equals("startSearch")) {
            clearCacheModel();
            removeAllObservable();
            startConnectBLE();
        } else if (bLEConnectModel.getModule().equals("cancelBLEConnect")) {
            removeAllObservable();
        } else {
            if (bLEConnectModel.getLevel().equals("ERROR")) {
                ReportRecord_now("ERROR", "BLEConnectFail",null);
            }
        }
    }
    
    // 路由器模块
    public void AddMoudle_Direct(ActionMoudleBean bc) {
        // Works like AddModule for direct link. startConnectDirect resets the session and watches
        // foreground and background changes, connectAP adds the link observer, cancelConnectDirect
        // drops observers, and an ERROR step reports DirectLinkFail with the stored steps.
        if (!misOpen) return;
        statisticsDBHelper.addDirectModel(bc);
        if (bc.getModule().equals("startConnectDirect")) {//重新开始时清理之前的数据
            removeAllObservable();
            clearCacheModel();
            startConnectDirect();
        } else if (bc.getModule().equals("connectAP")) {
            startDirectLink();
        }else if(bc.getModule().equals("cancelConnectDirect")) {
            removeAllObservable();
        } else {
            if (bc.getLevel().equals("ERROR")) {
                ReportRecord_now("ERROR", "DirectLinkFail",null);
            }
        }
    }

    /**
     * Clears both step tables, so starting either session discards any unfinished steps of the
     * other.
     */
    private void clearCacheModel() {
        if (statisticsDBHelper != null) {
            statisticsDBHelper.removeUploadModel();
            statisticsDBHelper.removeDirectModel();
        }
    }
    
    /**
     * Registered under the key "BLECONNECT"; removeAllObservable detaches it along with every
     * other observer.
     */
    private void startConnectBLE() {
        StatisticObservable.me().add("BLECONNECT", new BLEObserver());
    }


    /*
    路由器连接
     */
    private void startConnectDirect() {
        // Listens for the DIRECTLINK_FORE and DIRECTLINK_BACK messages sent by onAppStart and
        // onAppStop while a direct-link session runs.
        StatisticObservable.me().add("DIRECTLINK_FORE_OR_BACK", new DirectLinkForeOrBackObserver());
    }
    
    public void startDirectLink() {
        StatisticObservable.me().add("DIRECTLINK", new DirectLinkObserver());
    }

    /**
     * Detaches every observer, not only those of the current flow.
     */
    public void removeAllObservable(){
        StatisticObservable.me().removeAll();
    }
    /**
     * Forwards a caller message to the registered observers, the same way the lifecycle events do.
     */
    public void notifyDirectLink(MessageStatistic messageStatistic){
        StatisticObservable.me().notify(messageStatistic);
    }
}
