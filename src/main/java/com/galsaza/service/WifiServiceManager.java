/*
 * Owns one UPnP stack at a time. start creates it once, registers this manager as a registry
 * listener, publishes it on the application and sends a search; stop unregisters it, shuts it down
 * and clears it. Found and lost devices are forwarded to the MediaService set beforehand.
 */
package com.galsaza.service;

import com.galsaza.app.WAApplication;

import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.message.header.STAllHeader;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

/**
 * Runs UPnP discovery on the Wi-Fi network: start() builds the UPnP stack, hands it to the
 * application as upnpService, and passes each device found or lost to the MediaService.
 */
public class WifiServiceManager implements RegistryListener {
    private final WAApplication app;
    private MediaService mediaService;
    private AndroidUpnpService upnpService;

    public WifiServiceManager(WAApplication app) {
        this.app = app;
    }

    public void setMediaService(MediaService mediaService) {
        this.mediaService = mediaService;
    }

    public synchronized void start() {
        // start is synchronized with stop, so a second start keeps the running stack instead of
        // building another.
        if (upnpService != null) {
            return;
        }
        upnpService = new AndroidUpnpService(new UpnpServiceImpl());
        // The listener is added before the first search, so no answer to it is missed.
        upnpService.getRegistry().addListener(this);
        app.upnpService = upnpService;
        search();
    }

    public synchronized void stop() {
        if (upnpService == null) {
            return;
        }
        upnpService.getRegistry().removeListener(this);
        upnpService.getUpnpService().shutdown();
        // The application's field is cleared only while it still holds this stack.
        if (app.upnpService == upnpService) {
            app.upnpService = null;
        }
        upnpService = null;
    }

    public AndroidUpnpService getUpnpService() {
        return upnpService;
    }

    /** The registry of found devices, or null before start(). */
    public Registry getRegistry() {
        // The field is read once, so the null check and the use see the same stack even if stop
        // runs in between.
        AndroidUpnpService s = upnpService;
        return s == null ? null : s.getRegistry();
    }

    /** Sends an M-SEARCH for every device. */
    public void search() {
        AndroidUpnpService s = upnpService;
        if (s != null) {
            s.getControlPoint().search(new STAllHeader());
        }
    }

    public void startSearch() {
        search();
    }

    /** Forgets every found device and searches again. */
    public void refresh() {
        AndroidUpnpService s = upnpService;
        if (s != null) {
            // The following search finds again the devices that are still on the network.
            s.getRegistry().removeAllRemoteDevices();
        }
        search();
    }

    public void restoreDefaultSearch() {
        search();
    }

    /** What sends the searches: this manager. */
    public WifiServiceManager getSearchManager() {
        return this;
    }

    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        // With no MediaService set, device events are dropped, not kept, so it must be set before
        // start.
        if (mediaService != null) {
            mediaService.onDeviceFound(device);
        }
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        if (mediaService != null) {
            mediaService.onDeviceLost(device);
        }
    }
}
