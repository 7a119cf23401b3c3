/*
 * Start and stop use the same explicit PingService intent, so stop ends the service that start
 * began; both need a live application.
 */
package com.galsaza.service;

import android.content.Intent;

import com.galsaza.app.WAApplication;

/** Starts and stops the app's background service (PingService) with the application. */
public class ServiceLifecycle {
    public static void start(WAApplication app) {
        app.startService(new Intent(app, PingService.class));
    }

    public static void stop(WAApplication app) {
        app.stopService(new Intent(app, PingService.class));
    }
}
