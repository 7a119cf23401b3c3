/*
 * Sets up the app process at startup and holds state shared across screens, partly in static
 * fields reached through instance. onCreate loads configs, starts the device services, registers
 * receivers and starts timers: a 3-second foreground poll, a 5-second heartbeat and an optional
 * one-shot statistics task. The poll keeps a Wi-Fi multicast lock while the app is in front and
 * releases it in the background. The heartbeat asks the Wi-Fi service manager to search only while
 * that lock is wanted. Foreground and background callbacks open and close per-device UART sockets.
 * Toast and loading-dialog helpers route their work to the main thread, and exitApplication stops
 * everything before ending the process.
 */
package com.galsaza.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.bonjour.listener.ForegroundMonitor;
import com.zentalia.bonjour.listener.ServiceEventListener;
import com.zentalia.bonjour.listener.ServiceManager;
import com.zentalia.bonjour.logging.Logger2;
import com.zentalia.bonjour.model.ZentaLiaService;
import com.zentalia.bonjour.options.Options;
import com.zentalia.statisticslibrary.StatisticManager;
import com.zentalia.tuneIn.utils.TuneInConfig;
import com.zentalia.uart.SocketThread;
import com.sytetix.drawermenu.library.MenuDrawer;
import com.skin.font.FontConfig;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.RecentItemsProvider;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.log.FeedbackUploader;
import com.galsaza.action.log.LogCache;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.LogUtils2;
import com.galsaza.action.playqueue.PlayQueueFactory;
import com.galsaza.action.prime.PrimeListenerImpl;
import com.galsaza.action.skin.SkinManager;
import com.galsaza.action.tuneIn.TunInListenerImpl;
import com.galsaza.database.DatabaseFactory;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceListManager;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.navigation.NavigationManager;
import com.galsaza.navigation.NavigationRegistry;
import com.galsaza.navigation.TvsLoginManager;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.service.MediaService;
import com.galsaza.service.ServiceLifecycle;
import com.galsaza.service.WifiServiceManager;
import com.galsaza.service.online_service.broadcast.OnlineServiceBroadcaster;
import com.galsaza.service.online_service.local.LocalOnlineBroadcastReceiver;
import com.galsaza.usbresult.UsbResultHandler;
import com.galsaza.utils.AlarmScheduler;
import com.galsaza.utils.AppStateMonitor;
import com.galsaza.utils.DeviceIdUtils;
import com.galsaza.utils.DiskCache;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.dlg.LoadingDialog;
import com.galsaza.view.dlg.ToastUtil;

import config.AppConfig;
import config.GlobalConfig;
import config.ThemeColors;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.support.playqueue.callback.util.PlayQueueContext;

public class WAApplication extends Application
        implements ForegroundMonitor.ForegroundListener, ServiceEventListener, Logger2.LogSink {
    /**
     * Created and started in initServices and stopped in releaseResources; each heartbeat tick
     * calls search() on it.
     */
    public WifiServiceManager serviceManager;
    public SQLiteDatabase database;
    public String sessionId;
    public String statusText = "";

    /**
     * getCurrentDeviceClient looks up this device's DeviceService in CallbackRegistry by its uuid.
     */
    public DeviceItem selectedDevice = null;
    /**
     * The uuid of the device row the device list highlights.
     */
    public String deviceName;
    public boolean wifiConnected = false;
    public boolean isReady = false;
    public boolean isInitialized = false;
    /**
     * Set true by networkReceiver when the Wi-Fi state becomes CONNECTED.
     */
    public boolean wifiReady = false;
    /**
     * Set in initServices and refreshed on each Wi-Fi connect as the negation of
     * WifiUtils.isWifiUnavailable().
     */
    public boolean wifiAvailable = false;
    public int unusedCounter = 0;
    /**
     * initServices fills drawerTop with the screen width and drawerBottom with the screen height.
     */
    public int drawerTop = 0;
    public int drawerBottom = 0;
    public boolean timerActive = false;
    public SkinManager skinManager = null;
    public String statisticsId = "";
    /**
     * The single dialog that toggleLoadingDialog, showLoadingForDuration and
     * showLoadingWithTimeout all replace, reuse or dismiss.
     */
    LoadingDialog loadingDialog = null;
    /**
     * Created lazily by startHeartbeat and cancelled in exitApplication.
     */
    Timer heartbeatTimer = null;
    private DeviceService uartClient = null;
    /**
     * Guards multicastWanted and the multicast lock so that acquire and release calls from
     * different threads do not interleave.
     */
    private ReentrantLock stateLock = new ReentrantLock();
    /**
     * The heartbeat reads this flag: searches run only while it is true. acquireMulticastLock sets
     * it and releaseMulticastLock clears it.
     */
    private boolean multicastWanted = true;
    /**
     * Background time after which the monitor flags devices for reload. For example, with the last
     * foreground tick at 0 s, the background tick at 57 s sees 57000 > 56000 and flags them.
     */
    private final long foregroundTimeoutMs = 56000L;
    /**
     * Refreshed by every acquireMulticastLock call, so it records the last foreground tick of the
     * monitor.
     */
    private long lastForegroundTime = System.currentTimeMillis();
    /**
     * While positive, each heartbeat tick uses up one skip instead of searching.
     */
    private int heartbeatSkips = 0;
    /**
     * The bonjour service.
     */
    ServiceManager bonjourService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else because logAppInfo, initServices and the timers read instance
        // and would find null if this moved below them.
        instance = this;
        appResources = getResources();
        // sendCrashReports and sendLogFiles check this manager before uploading.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);


        initConfigs();
        // Starts polling at once, before initServices runs. acquireMulticastLock creates its lock
        // on first use, so it does not depend on the services.
        startForegroundMonitor();
        if (AppConfig.tvsLoginEnabled) {
            TvsLoginManager.getInstance().init(this);
        }
        initFonts();
        initServices();
        logAppInfo();
        ServiceLifecycle.start(this);

        // Registers this object for the onForeground and onBackground callbacks below.
        ForegroundMonitor.register(this, this);

        if (AppConfig.bonjourEnabled) {
            Options options = new Options.Builder().build();
            bonjourService = new ServiceManager(this, this);
            bonjourService.setConfig(options);
            // Browses for the "_zentalia._tcp" service type. Found services arrive in
            // onServiceAdded, and library log lines arrive in log() through the LogSink set next.
            bonjourService.start("_zentalia._tcp");
            bonjourService.setLogListener(this);
        }

        if (AppConfig.statisticsEnabled) {
            statisticsId = DeviceIdUtils.getDeviceId(this);
            StatisticManager.getInstance().init(this, statisticsId, true);
            if (statisticsTimer == null) {
                statisticsTimer = new Timer();
            }
            // Runs once, 30000 ms after startup. It tries the crash upload, then reports the uuids
            // of known devices. Devices whose devStatus is null are left out, so three devices
            // with one lacking status report two uuids.
            statisticsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        sendCrashReports();
                        Map<String, Object> extaMap = new HashMap<>();
                        List<String> deviceList = new ArrayList<>();

                        List<DeviceItem> devices = DeviceRegistry.getInstance().getAllDevices();
                        for (DeviceItem deviceItem : devices) {
                            if (deviceItem.devStatus != null) {
                                deviceList.add(deviceItem.devStatus.uuid);
                            }
                        }
                        extaMap.put("deviceList", deviceList);
                        StatisticManager.getInstance().ReportRecord_now("INFO", "discoverDevice", extaMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 30000);
        }

        localOnlineReceiver = new LocalOnlineBroadcastReceiver();
        // Unregistered in exitApplication.
        registerReceiver(localOnlineReceiver, new IntentFilter("LOCAL_ONLINE_NOTIFY_DEVICE"));

        // LruCache
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // maxMemory is in KB here. For a 256 MB heap that is 262144 / 12 = 21845. The subclass
        // sizes each entry by its bitmap's byte count in KB, so this limit counts kilobytes.
        int cacheSize = maxMemory / 12;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // A 1920x1080 ARGB_8888 bitmap has 8294400 bytes, which counts as 8100 against the
                // limit.
                return value.getByteCount() / 1024;
            }
        };

        if (AppConfig.navigationEnabled) {
            NavigationManager.getInstance().init(this);
        }

        if (AppConfig.primeEnabled) {
            AMConfig.init(this, new PrimeListenerImpl());
        }
        //添加Tunin服务商
        if (AppConfig.tuneInEnabled) {
            TuneInConfig.init(this, new TunInListenerImpl());
        }

        if (AppConfig.navigationRegistryEnabled) {
            NavigationRegistry.getInstance().init(this);
        }
    }

    private void logAppInfo() {
        AppLogger appLogger = AppLogger.INSTANCE;
        appLogger.init();
        appLogger.log("MUZO-UI", "App PkgName " + instance.getAppShortName() + ",Version:" + getAppVersionName() + "\n ----------begin of main-----------");
    }

    private void initFonts() {
        if (AppConfig.customFontEnabled) {
            FontConfig.getInstance().load();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so installing MultiDex here makes classes in
        // secondary dex files loadable by everything onCreate calls.
        MultiDex.install(this);
    }

    /**
     * Keeps an existing entry for the key instead of replacing it; call removeBitmap first to
     * store a new bitmap under the same key.
     */
    public void cacheBitmap(String key, Bitmap bitmap) {
        Bitmap cacheBit = getBitmap(key);
        if (cacheBit == null) {
            bitmapCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmap(String key) {
        // The cast is needed because bitmapCache is declared as a raw LruCache.
        return (Bitmap) bitmapCache.get(key);
    }

    public void removeBitmap(String key) {
        Bitmap cacheBit = getBitmap(key);
        if (cacheBit != null) {
            bitmapCache.remove(key);
        }
    }


    private void initConfigs() {
        GlobalConfig.init();
        ThemeColors.init();

    }


    /**
     * Runs in this order: clear the disk cache, set the play-queue context, open the database,
     * then load recent items and scan songs on two background threads. After that it sets up the
     * device list and creates the Wi-Fi service manager, attaching mediaService before start().
     */
    private void initServices() {

        DiskCache.clearCache();
        PlayQueueContext.appContext = PlayQueueFactory.create(this);
        database = DatabaseFactory.open(getApplicationContext());

        new Thread() {
            @Override
            public void run() {
                RecentItemsProvider.getRecentItems();
            }
        }.start();
        // Reads the phone's music and starts the media server the speakers fetch it from.
        new ScanThread().start();
        DeviceListManager.getInstance().init(this);
        serviceManager = new WifiServiceManager(this);
        mediaService = new MediaService(this);
        serviceManager.setMediaService(mediaService);
        serviceManager.start();

        // Scheduled after serviceManager exists; the task also checks it for null.
        this.startHeartbeat();


        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        iFilter.addAction(loadAudioImagesAction);
        iFilter.addAction(researchLoadAudioImagesAction);
        // Unregistered in releaseResources; the same receiver handles connectivity changes and the
        // two image actions.
        registerReceiver(networkReceiver, iFilter);

        AppStateMonitor.getInstance().register(this);

        instance.wifiAvailable = !WifiUtils.isWifiUnavailable();
        timerActive = true;
        isInitialized = false;
        int surviveTime = 10000;
        // Passes the current time, a 10000 ms interval and the action string that exitApplication
        // cancels.
        AlarmScheduler.schedule(this, System.currentTimeMillis(), surviveTime, "com.galsaza.TIMER_ACTION_REPEATING", 0);

        instance.drawerTop = MenuDrawer.ScreenSize.getScreenWidth(this);
        instance.drawerBottom = MenuDrawer.ScreenSize.getScreenHeight(this);
    }


    /**
     * Closes the database, stops the service manager, unregisters networkReceiver and logs the end
     * marker that matches logAppInfo's start marker. Timers and the multicast lock are left to
     * exitApplication.
     */
    public void releaseResources() {
        try {
            database.close();
        } catch (Exception e) {
        }

        serviceManager.stop();

        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
        }

        AppLogger.INSTANCE.log("MUZO-UI", "----------end of main----------");

        AppStateMonitor.getInstance().unregister(this);
    }

    /**
     * The monitor calls this on every foreground tick, every 3 s. The lock is created once, named
     * after this class's simple name.
     */
    public void acquireMulticastLock() {
        this.lastForegroundTime = System.currentTimeMillis();
        stateLock.lock();
        multicastWanted = true;

        if (multicastLock == null) {
            wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            multicastLock = wifiManager.createMulticastLock(getClass().getSimpleName());
        }

        // MulticastLock is reference-counted by default, so acquiring on every tick without this
        // check would need as many releases to free it.
        if (!multicastLock.isHeld()) {
            multicastLock.acquire();
        }

        stateLock.unlock();
    }

    /**
     * When lockExempt is true, it returns at once, leaving both the lock and multicastWanted
     * unchanged.
     */
    public void releaseMulticastLock() {
        if (lockExempt == true) return;
        stateLock.lock();
        // Clearing this stops the heartbeat's searches until the next acquire.
        multicastWanted = false;

        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }

        stateLock.unlock();
    }

    /**
     * Returns true only if a running process named after this package has IMPORTANCE_FOREGROUND.
     * It returns false when the process list is null or any call throws.
     */
    public boolean isAppInForeground() {
        boolean ret = false;

        try {
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

            String packageName = getApplicationContext().getPackageName();

            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            if (appProcesses == null) return false;
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)) {
                    int level = appProcess.importance;
                }
            }

            // Find package match
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        ret = true;
                    }
                }
            }
        } catch (Exception ex) {
            return false;
        }

        return ret;
    }

    private void startForegroundMonitor() {
        // Every 3000 ms, starting now. inForeground is updated on each tick.
        connectionTimer = new Timer();
        connectionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                inForeground = isAppInForeground();
                if (inForeground) {
                    // Saved logs are retried here only when statistics are off; sendLogFiles
                    // throttles the actual upload further.
                    if (!AppConfig.statisticsEnabled) {
                        sendLogFiles();
                    }
                    acquireMulticastLock();
                } else {
                    // When lockExempt is true, the background branch neither flags devices nor
                    // releases the lock.
                    if (lockExempt) return;
                    long diffms = System.currentTimeMillis() - WAApplication.this.lastForegroundTime;
                    // lastForegroundTime stops moving while the app is in the background, so once
                    // past 56000 ms the flags are set again on every later background tick.
                    if (diffms > foregroundTimeoutMs) {
                        needsRefresh = true;
                        markDevicesNeedLoading();
                    }
                    releaseMulticastLock();
                }
            }
        }, 0, 3000);
    }


    /**
     * Uploads pending crash logs once when the network is available.
     */
    private void sendCrashReports() {
        // Called only from the one-shot statistics task. Offline, it returns with
        // crashCheckPending still set.
        boolean netAvailable = false;
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                netAvailable = info.isAvailable();
            }
        }
        if (!netAvailable) {
            return;
        }

        if (!crashCheckPending) {
            return;
        }

        // Cleared before the directory is checked, so within this process a later call never
        // rescans, even when no crash files were found.
        crashCheckPending = false;

        File dir = new File(LogUtils2.crashLogDir);
        if (!dir.exists()) {
            return;
        }
        if (!dir.isDirectory()) {
            return;
        }

        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        AppLogger.INSTANCE.log("MUZO-UI", "App has crash files");
        String appName = instance.getAppShortName().replaceAll(" ", "");
        LogInfoItem item = new LogInfoItem();
        item.feedback_type = "App Crash";
        item.appName = appName;
        item.subject = "App crash";
        item.email = "";
        item.desc = "App crash";
        item.issueType = "app_crash";
        // Uploads the crash directory path. The result is only logged, and the files are not
        // removed here.
        item.filePath = LogUtils2.crashLogDir;

        FeedbackUploader.getInstance().sendFeedback(item, new FeedbackUploader.FeedbackCallback() {

            @Override
            public void onSuccess(HttpResult ret) {
                AppLogger.INSTANCE.log("MUZO-UI", "send crash onSuccess:" + ret.message);
            }

            @Override
            public void onFailure(Exception error) {
                if (error != null) {
                    AppLogger.INSTANCE.log("MUZO-UI", "send crash onFailure:"
                            + error.getMessage());
                }
            }
        });
    }

    /**
     * Sends the log files that previously failed to upload.
     */
    private void sendLogFiles() {
        boolean netAvailable = false;
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                netAvailable = info.isAvailable();
            }
        }
        if (!netAvailable) {
            return;
        }

        // Counts only online calls. It returns while the count is 1 or 2, and the third call goes
        // on and resets it. With the 3-second monitor, that is about one upload check every 9 s.
        logSendAttempts++;
        if (logSendAttempts <= maxLogSendAttempts) {
            return;
        }
        logSendAttempts = 0;

        if (!LogCache.getInstance().hasSavedLog()) {
            return;
        }
        AppLogger.INSTANCE.log("MUZO-UI", "send Log init ready");
        String appName = instance.getAppShortName().replaceAll(" ", "");
        // The saved item is reused and only its descriptive fields and path are overwritten before
        // upload.
        LogInfoItem logInfo = LogCache.getInstance().loadSaved();
        logInfo.feedback_type = "FeedbackDebug";
        logInfo.appName = appName;
        logInfo.subject = "History Feedback";
        logInfo.email = "";
        logInfo.desc = "Last failed to send logs";
        logInfo.filePath = LogUtils2.logsDir;

        FeedbackUploader.getInstance().sendFeedback(logInfo, new FeedbackUploader.FeedbackCallback() {

            @Override
            public void onSuccess(HttpResult ret) {
                // Clearing on success means the next check finds nothing to send; on failure the
                // saved log stays for the next round.
                LogCache.getInstance().clearSaved();
                AppLogger.INSTANCE.log("MUZO-UI", "send Log onSuccess");
            }

            @Override
            public void onFailure(Exception error) {
                if (error != null) {
                    AppLogger.INSTANCE.log("MUZO-UI", "send Log onFailure: " + error.getMessage());
                }
            }
        });
    }


    private void markDevicesNeedLoading() {
        // Flags every master device so it is reloaded; an empty list changes nothing.
        List<DeviceItem> devList = DeviceRegistry.getInstance().getMasterDevices();

        if (!devList.isEmpty()) {
            for (int i = 0; i < devList.size(); i++) {
                (devList.get(i)).needLoading = true;
            }
        }
    }

    private void cancelMonitorTimer() {
        if (this.connectionTimer != null) {
            this.connectionTimer.cancel();
            // Nulled so that a second call does nothing.
            this.connectionTimer = null;
        }
    }

    /**
     * Stops optional modules, receivers, logging, timers, the device poller and the repeating
     * alarm, then ends the process. bonjourService.stop is guarded by the same flag that created
     * it.
     */
    public void exitApplication() {
        if (AppConfig.navigationEnabled) {
            NavigationManager.getInstance().release(this);
        }

        if (AppConfig.bonjourEnabled) {
            bonjourService.stop();
        }
        unregisterReceiver(localOnlineReceiver);

        ServiceLifecycle.stop(this);

        AppLogger.INSTANCE.close(this);

        cancelMonitorTimer();

        // Still does nothing when lockExempt is true.
        releaseMulticastLock();

        if (heartbeatTimer != null) heartbeatTimer.cancel();

        if (statisticsTimer != null) statisticsTimer.cancel();

        DeviceRegistry.getInstance().stopPoller();

        AppFirstTimeSessions.saveAppRunFirstStatus(false);

        // Stop Alarm
        AlarmScheduler.cancel(this, "com.galsaza.TIMER_ACTION_REPEATING");

        // Ends the process, so control never returns to the caller.
        System.exit(0);
    }

    /**
     * Does nothing when used is false. A null activity falls back to the application context. A
     * toast shows only if more than 2000 ms have passed since the last one shown: toasts at 0 ms
     * and 2100 ms show, one at 1500 ms is dropped, and dropped calls do not reset the clock.
     */
    public void showToast(final Activity activity, boolean used, final String message) {

        if (!used) return;

        final Context activity2 = activity != null ? activity : WAApplication.instance;

        // From a background thread the toast is posted to the main looper, so the time check, the
        // update and Toast creation all happen on the main thread in both branches.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            final Context toastContext = activity2;

            new Thread() {
                public void run() {
                    Handler handler = new Handler(WAApplication.this.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            WAApplication.this.currentTime = System.currentTimeMillis();
                            long diff = WAApplication.this.currentTime - WAApplication.this.lastDialogTime;

                            if (diff > 2000) {
                                WAApplication.this.lastDialogTime = System.currentTimeMillis();

                                Toast toast = ToastUtil.createToast(toastContext, 0, message);
                                toast.show();
                            }
                        }
                    });
                }
            }.start();
        } else {
            this.currentTime = System.currentTimeMillis();
            long diff = this.currentTime - this.lastDialogTime;

            if (diff > 2000) {
                this.lastDialogTime = System.currentTimeMillis();

                Toast toast = ToastUtil.createToast(activity2, 0, message);
                toast.show();
            }
        }
    }

    /**
     * Same as showToast but with a duration passed to createToastWithGravity. It shares
     * lastDialogTime, so a toast from either method suppresses the other for 2000 ms.
     */
    public void showToastDuration(final Activity activity, boolean used, final String message, final int duration) {

        if (!used) return;

        final Context activity2 = activity != null ? activity : WAApplication.instance;

        if (Looper.myLooper() != Looper.getMainLooper()) {
            final Context toastContext = activity2;

            new Thread() {
                public void run() {
                    Handler handler = new Handler(WAApplication.this.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            WAApplication.this.currentTime = System.currentTimeMillis();
                            long diff = WAApplication.this.currentTime - WAApplication.this.lastDialogTime;

                            if (diff > 2000) {
                                WAApplication.this.lastDialogTime = System.currentTimeMillis();

                                Toast toast = ToastUtil.createToastWithGravity(toastContext, 0, message, duration);
                                toast.show();
                            }

                        }

                    });
                }
            }.start();

        } else {
            this.currentTime = System.currentTimeMillis();
            long diff = this.currentTime - this.lastDialogTime;

            if (diff > 2000) {
                this.lastDialogTime = System.currentTimeMillis();
                Toast toast = ToastUtil.createToastWithGravity(activity2, 0, message, duration);
                toast.show();
            }
        }
    }

    /**
     * Does nothing for a null activity; all dialog work runs on that activity's UI thread. When
     * used is true, it updates the message of a dialog already showing or creates a non-cancelable
     * one. When used is false, it cancels any auto-dismiss countdown and dismisses and clears the
     * dialog. Exceptions are printed and swallowed.
     */
    public void toggleLoadingDialog(final Activity activity, final boolean used, final String message) {
        if (activity == null) return;
        if (WAApplication.instance.getApplicationContext() == null) return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (used) {
                        if (WAApplication.this.loadingDialog != null
                                && WAApplication.this.loadingDialog.isShowing()) {

                            WAApplication.this.loadingDialog.setMessage(message);

                            return;
                        }

                        WAApplication.this.loadingDialog = new LoadingDialog(activity);

                        WAApplication.this.loadingDialog.setMessage(message);

                        WAApplication.this.loadingDialog.setCanceledOnTouchOutside(false);
                        WAApplication.this.loadingDialog.setCancelable(false);
                        WAApplication.this.loadingDialog.show();
                    } else {
                        if (WAApplication.this.dismissTimer != null) {
                            WAApplication.this.dismissTimer.cancel();
                        }

                        if (WAApplication.this.loadingDialog != null
                                && WAApplication.this.loadingDialog.isShowing()) {

                            WAApplication.this.loadingDialog.dismiss();

                            WAApplication.this.loadingDialog = null;
                        }
                    }

                } catch (Exception error) {
                    error.printStackTrace();
                }
            }

        });
    }

    /**
     * If a dialog is already showing, cancel() followed by start() restarts the existing countdown
     * with its original length, not the new duration. A 5000 ms dialog shown at 0 s and called
     * again at 3 s with 10000 closes at 8 s. If that dialog has no countdown, none is added.
     */
    public void showLoadingForDuration(final Activity activity, final long duration, final String message) {
        if (activity == null) return;
        if (WAApplication.instance.getApplicationContext() == null) return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (WAApplication.this.loadingDialog != null
                            && WAApplication.this.loadingDialog.isShowing()) {

                        if (WAApplication.this.dismissTimer != null) {
                            WAApplication.this.dismissTimer.cancel();
                            WAApplication.this.dismissTimer.start();
                        }

                        WAApplication.this.loadingDialog.setMessage(message);

                        return;
                    }

                    WAApplication.this.loadingDialog = new LoadingDialog(activity);

                    WAApplication.this.loadingDialog.setMessage(message);

                    WAApplication.this.loadingDialog.setCanceledOnTouchOutside(false);
                    WAApplication.this.loadingDialog.setCancelable(false);
                    WAApplication.this.loadingDialog.show();

                    // Created on the UI thread, which supplies the Looper that CountDownTimer
                    // needs. onFinish dismisses without nulling loadingDialog, so the next
                    // isShowing check fails and a new dialog is built.
                    WAApplication.this.dismissTimer = new CountDownTimer(duration, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            if (WAApplication.this.loadingDialog != null) {
                                WAApplication.this.loadingDialog.dismiss();
                            }
                        }
                    };

                    WAApplication.this.dismissTimer.start();

                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        });
    }

    public void showLoadingWithTimeout(final Activity activity, final boolean used, final String message,
                                       final long timeoutMs) {
        if (activity == null) return;
        if (WAApplication.instance.getApplicationContext() == null) return;

        // A thread from an earlier call keeps running, and at its own deadline it dismisses
        // whatever dialog is showing, even one opened by a later call.
        sleepThread = null;
        sleepThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(timeoutMs);
                } catch (InterruptedException e) {
                    // An interrupt ends the sleep early and the dialog is dismissed at once.
                    e.printStackTrace();
                }
                // When used was false, the dialog was already dismissed and cleared below, so this
                // later dismiss finds nothing showing.
                toggleLoadingDialog(activity, false, message);
            }
        });
        sleepThread.start();

        activity.runOnUiThread(new Runnable() {

            public void run() {
                try {
                    if (used) {
                        if (WAApplication.this.loadingDialog != null
                                && WAApplication.this.loadingDialog.isShowing()) {

                            // Unlike toggleLoadingDialog, a dialog already showing is replaced
                            // rather than updated.
                            WAApplication.this.loadingDialog.dismiss();
                        }

                        WAApplication.this.loadingDialog = new LoadingDialog(activity);

                        WAApplication.this.loadingDialog.setMessage(message);

                        WAApplication.this.loadingDialog.setCanceledOnTouchOutside(false);
                        WAApplication.this.loadingDialog.setCancelable(false);
                        WAApplication.this.loadingDialog.show();
                    } else {
                        if (WAApplication.this.loadingDialog != null
                                && WAApplication.this.loadingDialog.isShowing()) {

                            WAApplication.this.loadingDialog.dismiss();

                            WAApplication.this.loadingDialog = null;
                        }
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        });
    }

    /**
     * Null gives "". It strips at most one leading and one trailing double quote, trimming after
     * each: "\" abc \"" becomes "abc". Input without quotes is returned untrimmed.
     */
    public static String trimQuotes(String value) {

        if (value == null) return "";

        if (value.startsWith("\"")) value = value.substring(1).trim();

        if (value.endsWith("\"")) value = value.substring(0, value.length() - 1).trim();

        return value;
    }

    /**
     * The first tick comes after 1500 ms, then one every 5000 ms. Each call adds another repeating
     * task to the same timer, so initServices calls it once.
     */
    public void startHeartbeat() {
        if (heartbeatTimer == null) {
            heartbeatTimer = new Timer();
        }

        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (heartbeatSkips > 0) {
                    heartbeatSkips--;
                } else {
                    if (serviceManager != null) {
                        if (WAApplication.this.multicastWanted == true) {
                            serviceManager.search();
                        }

                    }
                }
            }
        }, 1500, 5000);
    }


    /**
     * Synchronized on the class. mediaService must already be set by initServices. It disconnects
     * each device by uuid, then clears the callback, device-list, registry, group and album-info
     * state.
     */
    public static synchronized void disconnectAllDevices() {
        List<DeviceItem> devItems = DeviceRegistry.getInstance().getAllDevices();
        for (DeviceItem deviceItem : devItems) {
            mediaService.disconnect(deviceItem.uuid);
        }
        CallbackRegistry.getInstance().clear();
        DeviceListManager.getInstance().clearMenuDevices();
        DeviceListManager.getInstance().clearDevices();
        DeviceRegistry.getInstance().clearDevices();
        DeviceGroupManager.getInstance().clearGroups();
        AlbumInfoNotifier.getInstance().clear();
    }


    /**
     * Returns "" when the package manager or package info is null and "No Version Name" when the
     * lookup throws; otherwise it returns versionName as stored.
     */
    public String getAppVersionName() {

        try {

            PackageManager pm = getPackageManager();
            if (pm == null) return "";
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            if (pi == null) return "";

            return pi.versionName;

        } catch (Exception ex) {
            return "No Version Name";
        }

    }

    /**
     * Returns the text after the last dot of the package name, so "com.example.player" gives
     * "player". On failure it returns a single space, which the upload methods turn into "" by
     * removing spaces.
     */
    public String getAppShortName() {
        try {

            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String name = pi.applicationInfo.packageName;
            int index = name.lastIndexOf(".");
            if (index != -1) name = name.substring(index + 1);

            return name;

        } catch (Exception ex) {
            return " ";
        }

    }

    public void toggleProgressDialog(Activity activity, boolean used, String message) {
        toggleLoadingDialog(activity, used, message);
    }

    synchronized public DeviceService getUartClient() {
        return uartClient;
    }

    synchronized public void setUartClient(DeviceService client) {
        uartClient = client;
    }

    /**
     * Returns null when no device is selected or CallbackRegistry has no entry for its uuid.
     */
    synchronized public DeviceService getCurrentDeviceClient() {
        DeviceService serviceClient = null;

        if (WAApplication.instance.selectedDevice != null) {
            serviceClient = CallbackRegistry.getInstance().get(WAApplication.instance.selectedDevice.uuid);
        }

        return serviceClient;
    }

    public int getPollIntervalSeconds() {

        // Chosen by AppConfig.shortPollInterval: 20 seconds when set, otherwise 60.
        return AppConfig.shortPollInterval ? 20 : 60;
    }


    @Override
    public void onServiceAdded(ZentaLiaService info) {
        // Added services are forwarded as resolved; removed and resolved events are ignored.
        OnlineServiceBroadcaster.onServiceResolved(info);
    }

    @Override
    public void onServiceRemoved(ZentaLiaService info) {

    }

    @Override
    public void onServiceResolved(ZentaLiaService info) {

    }

    @Override
    public void log(String tag, String message) {
        // Routes the bonjour library's log lines into the app log.
        AppLogger.INSTANCE.log(tag, message);
    }

    @Override
    public void onForeground() {
        // Null-checked because bonjourService exists only when bonjourEnabled is set.
        if (bonjourService != null) {
            bonjourService.onForeground();
        }
        connectUartClients();
    }

    @Override
    public void onBackground() {
        if (bonjourService != null) {
            bonjourService.onBackground();
        }
        disconnectUartClients();
    }

    /**
     * For each device whose client holds a socket thread, closes the socket and clears the thread
     * so that connectUartClients will build a new one.
     */
    private void disconnectUartClients() {
        List<DeviceItem> deviceList = DeviceRegistry.getInstance().getAllDevices();
        if (deviceList != null && deviceList.size() > 0) {
            for (DeviceItem deviceItem : deviceList) {
                DeviceService serviceClient = CallbackRegistry.getInstance().get(deviceItem.uuid);
                if (serviceClient != null && serviceClient.getSocketThread() != null) {
                    Log.i("UartPresenter", "clear " + deviceItem.IP + ":" + deviceItem.devStatus.uart_pass_port);
                    serviceClient.getSocketThread().closeSocket();
                    serviceClient.setSocketThread((SocketThread) null);
                }
            }
        }
    }

    /**
     * Creates socket threads only for clients without one, with non-null devStatus and a positive
     * uart_pass_port, so repeated calls start no duplicates.
     */
    public void connectUartClients() {
        List<DeviceItem> deviceList = DeviceRegistry.getInstance().getAllDevices();
        if (deviceList != null && deviceList.size() > 0) {
            for (DeviceItem deviceItem : deviceList) {
                DeviceService serviceClient = CallbackRegistry.getInstance().get(deviceItem.uuid);
                if (serviceClient != null && serviceClient.getSocketThread() == null) {
                    if (deviceItem.devStatus != null) {
                        // The null check comes first so the boxed port is not unboxed when it is
                        // null.
                        if (deviceItem.devStatus.uart_pass_port != null &&
                                deviceItem.devStatus.uart_pass_port > 0) {
                            Log.i("UartPresenter", "create " + deviceItem.IP + ":" + deviceItem.devStatus.uart_pass_port);
                            SocketThread socketThread =
                                    new SocketThread(deviceItem.IP, deviceItem.devStatus.uart_pass_port, new UsbResultHandler(deviceItem.uuid));
                            socketThread.start();
                            serviceClient.setSocketThread(socketThread);
                        }
                    }
                }
            }
        }
    }


    /**
     * Set in onCreate.
     */
    public static WAApplication instance = null;
    /**
     * Set in initServices and used by disconnectAllDevices.
     */
    public static MediaService mediaService;

    private WifiManager wifiManager;
    private WifiManager.MulticastLock multicastLock;
    private Timer connectionTimer;
    Timer statisticsTimer;
    LocalOnlineBroadcastReceiver localOnlineReceiver;
    public DeviceItem lastDevice;

    /**
     * Overwritten on every monitor tick with the result of isAppInForeground.
     */
    public static boolean inForeground = true;
    /**
     * Set true after the app has spent more than foregroundTimeoutMs in the background.
     */
    public static boolean needsRefresh = false;
    public static int pendingCount = 0;

    public static boolean hasPendingSync = false;
    /**
     * While true, releaseMulticastLock and the monitor's background branch do nothing.
     */
    public static boolean lockExempt = false;
    public static String currentTag;
    public static ConcurrentHashMap<String, String> stringCache = new ConcurrentHashMap<String, String>();

    public static boolean loggingEnabled = false;

    public static Resources appResources = null;

    public static HashMap<String, String> sessionValues = new HashMap<String, String>();

    /**
     * Lets sendCrashReports scan for crash files once per process.
     */
    private static boolean crashCheckPending = true;
    private static int logSendAttempts = 0;
    /**
     * Online sendLogFiles calls wait out this many counts before the saved log is checked.
     */
    private static int maxLogSendAttempts = 2;
    ConnectivityManager connectivityManager;

    public static String loadAudioImagesAction = "load_audio_images";
    public static String researchLoadAudioImagesAction = "research_load_audio_images";
    public static String restartUpnpServiceAction = "restart_upnpservice";
    private LruCache bitmapCache;

    public static boolean isLoadingFiles = false;

    Thread sleepThread;
    /**
     * The auto-dismiss countdown of showLoadingForDuration; toggleLoadingDialog cancels it when
     * hiding.
     */
    private CountDownTimer dismissTimer;
    private int flagCounter = 0;

    /**
     * Initialised when this object is created, so toasts requested in the first 2000 ms after that
     * are dropped.
     */
    long lastDialogTime = System.currentTimeMillis();
    long currentTime = 0;

    public AndroidUpnpService upnpService;

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        // Synchronized on the receiver. Only CONNECTED and DISCONNECTED Wi-Fi states send a
        // broadcast; other states send nothing.
        @Override
        public synchronized void onReceive(Context context, Intent intent) {

            String intentAction = intent.getAction();

            if (intentAction.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                Object manager = WAApplication.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                ConnectivityManager connectManager = (ConnectivityManager) manager;
                NetworkInfo wifiInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo.State connectionState = wifiInfo.getState();

                if (connectionState == NetworkInfo.State.CONNECTED) {
                    boolean oldAvailable = instance.wifiAvailable;
                    boolean newAvailable = WifiUtils.isWifiUnavailable() == true ? false : true;
                    if (newAvailable != oldAvailable) {
                        instance.wifiAvailable = newAvailable;
                    }
                    // The action string contains two spaces, and receivers must match it exactly.
                    sendBroadcast(new Intent("wifi  connected"));
                    instance.wifiReady = true;
                } else if (connectionState == NetworkInfo.State.DISCONNECTED) {
                    sendBroadcast(new Intent("wifi disconnected"));
                }
            }

            this.handleAction(intentAction);
        }

        public void handleAction(String intentAction) {

            if (intentAction.equals(WAApplication.loadAudioImagesAction)) {

                return;

            } else if (intentAction.equals(researchLoadAudioImagesAction)) {

                return;

            } else if (intentAction.equals(restartUpnpServiceAction)) {

                return;
            }

        }
    };

}
