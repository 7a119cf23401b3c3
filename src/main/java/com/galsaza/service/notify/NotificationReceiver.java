/*
 * Each button arrives as a broadcast whose action string picks the command. Speaker commands go to
 * the application's current DeviceService and are dropped when there is none.
 */
package com.galsaza.service.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PingService;

/**
 * Handles the buttons of PingService's notification: play or pause, previous and next on the
 * selected speaker, bring the app to the front, or close it.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        // A broadcast with no intent or no action does nothing.
        if (action == null) {
            return;
        }
        WAApplication app = WAApplication.instance;
        DeviceService service = app == null ? null : app.getCurrentDeviceClient();
        switch (action) {
            case "com.galsaza.service.ACTION_PLAY_BUTTON":
                if (service != null) {
                    DeviceItem device = app.selectedDevice;
                    // Play toggles on the last known status: only a selected device whose extended
                    // info reports "PLAYING" is paused, and any other status, or none, sends play.
                    if (device != null && device.devInfoExt != null && "PLAYING".equals(device.devInfoExt.getDlnaPlayStatus())) {
                        service.pause();
                    } else {
                        service.play();
                    }
                }
                break;
            case "com.galsaza.service.ACTION_PLAY_PREVIOUS":
                if (service != null) {
                    service.previous();
                }
                break;
            case "com.galsaza.service.ACTION_PLAY_NEXT":
                if (service != null) {
                    service.next();
                }
                break;
            case "com.galsaza.service.ACTION_BACKUP_APP":
                // A receiver's context is not an Activity, so NEW_TASK is needed, and
                // REORDER_TO_FRONT brings an existing app screen forward. Without a launch intent
                // nothing happens.
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(launch);
                }
                break;
            case "com.galsaza.service.ACTION_CLOSE_APP":
                // Close only stops PingService; nothing is sent to the speaker.
                context.stopService(new Intent(context, PingService.class));
                break;
            default:
                break;
        }
    }
}
