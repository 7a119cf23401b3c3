/*
 * Runs as an Android service that pings the master devices every 5 seconds and drops any that fail
 * from the UPnP registry. When AppConfig.notificationEnabled is set, it also keeps itself in the
 * foreground with an ongoing now-playing notification and a looping silent track. onCreate
 * observes AlbumInfoNotifier, creates the ping pool, registers the notification button receiver
 * and starts the timer. Album-info update messages reach update, which reads title and artist from
 * the selected device and refreshes the notification. onDestroy unregisters the receiver, cancels
 * notifications, stops observing, cancels the timer and releases the silent player.
 */
package com.galsaza.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.qasplayer.R;
import com.galsaza.service.notify.NotificationReceiver;
import com.galsaza.utils.ConnectionUtils;

import config.AppConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.support.playqueue.callback.util.SourceChecker;

public class PingService extends Service implements Observer {

    /**
     * One layout is kept across showNotification calls; each call only resets its texts and button
     * intents.
     */
    RemoteViews notificationViews;
    private NotificationManager notificationManager;
    Notification notification;
    /**
     * startForeground, notify and cancel all share this id, so each update replaces the same
     * notification.
     */
    private final int notificationId = 3;


    Intent backupIntent;
    Intent playIntent;
    Intent nextIntent;
    Intent previousIntent;
    Intent closeIntent;

    NotificationReceiver notificationReceiver;
    /**
     * This guard registers the receiver only once, and onDestroy unregisters it only if it was
     * registered.
     */
    boolean receiverRegistered;

    /**
     * Runs the DevicePingThread tasks that the timer submits, at most five at a time.
     */
    private ExecutorService pingExecutor;
    private Timer pingTimer = null;

    private MediaPlayer silencePlayer = null;
    private boolean foregroundStarted = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AlbumInfoNotifier.getInstance().addObserver(this);
        // The pool must exist before startPingTimer runs, because the first timer run fires at
        // once and submits to it.
        pingExecutor = Executors.newFixedThreadPool(5);

        // The receiver handles the five button actions that showNotification's PendingIntents
        // broadcast.
        if (!receiverRegistered) {
            receiverRegistered = true;
            notificationReceiver = new NotificationReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.galsaza.service.ACTION_BACKUP_APP");
            filter.addAction("com.galsaza.service.ACTION_PLAY_BUTTON");
            filter.addAction("com.galsaza.service.ACTION_PLAY_PREVIOUS");
            filter.addAction("com.galsaza.service.ACTION_PLAY_NEXT");
            filter.addAction("com.galsaza.service.ACTION_CLOSE_APP");
            registerReceiver(notificationReceiver, filter);
        }

        startPingTimer();

        // Notification and silent playback are optional, but pinging runs either way.
        if (AppConfig.notificationEnabled) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // play a silent track in a loop
            startSilence();

            //初始化后先显示通知栏
            showNotification(SkinStrings.getString("mymusic_No_song"), "");
        }
    }

    private void startSilence() {
        try {
            // The wav is read from the APK assets, so setDataSource needs the descriptor plus the
            // start offset and length to read only that range.
            AssetFileDescriptor afd = getAssets().openFd("mmpsilence.wav");
            silencePlayer = new MediaPlayer();
            silencePlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            silencePlayer.setLooping(true);
            silencePlayer.prepare();
            silencePlayer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void stopSilence() {
        // The player is released only if startSilence got far enough to create it.
        if (silencePlayer != null)
            silencePlayer.release();
    }

    private void showNotification(String title, String artist) {
        // Looked up here too, because onCreate sets it only when notifications are enabled.
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (backupIntent == null)
            backupIntent = new Intent("com.galsaza.service.ACTION_BACKUP_APP");
        // All five PendingIntents use request code 0, but each intent has its own action string,
        // so they stay distinct; FLAG_UPDATE_CURRENT updates an existing one instead of making a
        // new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, backupIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (notificationViews == null)
            notificationViews = new RemoteViews(getPackageName(), R.layout.notification);

        notificationViews.setTextViewText(R.id.notification_text_title, title);
        notificationViews.setTextViewText(R.id.notification_text_artist, artist);

        if (playIntent == null)
            playIntent = new Intent("com.galsaza.service.ACTION_PLAY_BUTTON");
        PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.notification_button_play, pendingIntentPlay);
        if (previousIntent == null)
            previousIntent = new Intent("com.galsaza.service.ACTION_PLAY_PREVIOUS");
        PendingIntent pendingIntentPrevious = PendingIntent.getBroadcast(this, 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.notification_button_prev, pendingIntentPrevious);
        if (nextIntent == null)
            nextIntent = new Intent("com.galsaza.service.ACTION_PLAY_NEXT");
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(this, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.notification_button_next, pendingIntentNext);

        // "close app" button on the notification
        if (closeIntent == null)
            closeIntent = new Intent("com.galsaza.service.ACTION_CLOSE_APP");
        PendingIntent pendingIntentClose = PendingIntent.getBroadcast(this, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.notification_button_close, pendingIntentClose);

        // Notification channels exist only from Android O (API 26); below that the builder's
        // channel id has no effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        // The notification is built once; later calls only change the RemoteViews text. The
        // builder is given notificationViews, so the text set here reaches the shown
        // notification.
        if (notification == null) {
            notification = new androidx.core.app.NotificationCompat.Builder(this)
                    .setContent(notificationViews)
                    .setContentTitle((CharSequence) SkinStrings.getString("app_title"))
                    .setTicker(SkinStrings.getString("app_title"))
                    .setContentText(SkinStrings.getString("Do not stop the service and may interrupt music playback on this device."))
                    .setSmallIcon(R.drawable.icon)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setChannelId("com.galsaza.service.CHANNEL_ID")
                    .build();
        }
        // While foregroundStarted is false, startForeground posts the notification and makes the
        // service foreground; otherwise notify updates it under the same id.
        if (foregroundStarted)
            notificationManager.notify(notificationId, notification);
        else
            startForeground(notificationId, notification);
    }

    private void createNotificationChannel() {
        // An existing channel is left as it is, and only a missing one is created, with low
        // importance.
        NotificationChannel channel = notificationManager.getNotificationChannel("com.galsaza.service.CHANNEL_ID");
        if (channel == null) {
            channel = new NotificationChannel("com.galsaza.service.CHANNEL_ID", "com.galsaza.service.CHANNEL_NAME", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Channel ID for galsaza");
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void cancelNotification() {
        // A fresh lookup is used, so this works even when the field was never set.
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
        // Passing true removes the notification along with the foreground state.
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(notificationReceiver);
        }

        //删除通知
        if (notificationManager != null) {
            // Clears any notification this app posted, not only the one under notificationId.
            notificationManager.cancelAll();
        }

        // Stops album updates from reaching this service once it is destroyed.
        AlbumInfoNotifier.getInstance().deleteObserver(this);
        stopPingTimer();

        stopSilence();
        cancelNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until it
        // is started again.
        return START_NOT_STICKY;
    }

    private void startPingTimer() {
        if (pingTimer == null)
            pingTimer = new Timer();

        // First run at 0 ms, then every 5000 ms. Each run reads the current master list, so
        // devices added later are picked up. One task per device goes to the pool, so a 3 s ping
        // timeout never blocks the timer thread, and five devices can be pinged at once.
        pingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // An empty or null list skips the run without error.
                List<DeviceItem> masterDevices = DeviceRegistry.getInstance().getMasterDevices();

                if (masterDevices != null && !masterDevices.isEmpty()) {
                    for(int i = 0; i < masterDevices.size(); i++)
                    {
                        DeviceItem device = masterDevices.get(i);
                        pingExecutor.execute(new DevicePingThread(device.IP, device.uuid));
                    }
                }
            }
        }, 0, 5 * 1000); //5 seconds
    }

    // Stop ping timer
    private void stopPingTimer(){
        if(pingTimer != null)
            pingTimer.cancel();
    }

    /**
     * The host is resolved and probed with a 3000 ms timeout; a resolution or I/O error is printed
     * and counts as unreachable.
     */
    public static boolean isReachable2(String host) {
        boolean reachable = false;

        try {
            reachable = InetAddress.getByName(host).isReachable(3 * 1000);
        } catch (IOException ex){
            ex.printStackTrace();
        }

        return reachable;
    }

    /**
     * Given to the executor, so run executes on a pool thread and not as a thread of its own.
     */
    private class DevicePingThread extends Thread {
        private String ip;
        private String uuid;

        public DevicePingThread(String ip, String uuid) {
            this.ip = ip; this.uuid = uuid;
        }

        @Override
        public void run() {
            // while the app is in the background the device is dropped from the UPnP registry
            if (!((WAApplication)getApplication()).isAppInForeground()) {
                removeUpnpDevice();
                return;
            }
            if (isReachable2(ip)) {
                // On a reachable device the uuid is recorded only while a sync or refresh is
                // pending. An unreachable device is removed from the registry.
                if (WAApplication.hasPendingSync || WAApplication.needsRefresh)
                    WAApplication.stringCache.put(this.uuid, this.uuid);
            } else {
                removeUpnpDevice();
            } }

        /**
         * Each null or empty check returns quietly, so a missing service manager, UPnP service,
         * registry or device list leaves nothing to remove.
         */
        private void removeUpnpDevice() {
            if (WAApplication.instance.serviceManager == null)
                return;

            AndroidUpnpService upnpService = WAApplication.instance.serviceManager.getUpnpService();
            if (upnpService == null)
                return;

            Registry registry = upnpService.getRegistry();
            if (registry == null)
                return;

            Collection<RemoteDevice> rdlist = registry.getRemoteDevices();
            if (rdlist == null || rdlist.size() == 0)
                return;

            for(RemoteDevice rd : rdlist) {
                try {
                    // The uuid is matched against the UDN's string form; the first match is
                    // removed, and an exception on one device just moves on to the next.
                    if (rd.getIdentity().getUdn().toString().equals(uuid)) {
                        registry.removeDevice(rd.getIdentity());

                        if (this.isAlive() && !this.isInterrupted())
                            this.interrupt();

                        break;
                    } } catch (Exception ex) {
                    continue;
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data == null)
            return;

        // Only TYPE_UPDATE_ALBUMINFO messages refresh the notification, and other types are
        // ignored.
        if (data instanceof AlbumMessage && (((AlbumMessage)data).getType().equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)))
            updateNowPlaying();
    }

    private void updateNowPlaying() {
        // Checked here because the observer is added even when notifications are disabled.
        if (!AppConfig.notificationEnabled)
            return;

        String title = "", artist = "";

        // With no selected device, title and artist stay "", so the no-song text is shown with an
        // empty artist.
        DeviceItem currMasterDevice = WAApplication.instance.selectedDevice;
        if (currMasterDevice != null){
            DeviceInfoExt extDevice = currMasterDevice.devInfoExt;
            title  = extDevice.albumInfo.title == null ? "" : extDevice.albumInfo.title;
            String source = extDevice.getDlnaTrackSource();
            // artist is taken as it is and may be null, unlike title, which is replaced by "" when
            // null.
            artist = extDevice.albumInfo.artist ;

            // For a TuneIn source while connected, the artist line shows the localized TuneIn
            // label.
            if (SourceChecker.isTuneIn(source) && ConnectionUtils.isConnected()) {
                artist = SkinStrings.getString("content_TuneIn");
            } }

        // An empty title falls back to the no-song text. The values computed here are passed
        // to showNotification.
        if (TextUtils.isEmpty(title)) {
            title = SkinStrings.getString("mymusic_No_song");

        }
        showNotification(title, artist);
    }
}
