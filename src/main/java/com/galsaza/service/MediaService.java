/*
 * Discovery events arrive through onDeviceFound and onDeviceLost, and a found speaker is listed
 * only once its status query replies or fails. addDevice then fills DeviceRegistry and, if
 * DeviceListManager already holds the UPnP device, registers a DeviceService and connects the UART
 * clients. Removal runs the other way through removeDevice. releaseDevice also clears the cling
 * registry so that a later search reports the device as new.
 */
package com.galsaza.service;

import com.galsaza.action.DeviceCommands;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceListManager;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.Registry;

/**
 * Turns what discovery finds into the app's device lists. A speaker (a device with AVTransport)
 * becomes a DeviceItem, keyed by its UDN ("uuid:..."), read from the speaker's status, put in
 * DeviceRegistry and given a DeviceService in CallbackRegistry; a media server (ContentDirectory)
 * goes to DeviceListManager's menu list.
 */
public class MediaService {
    private static final UDAServiceType AV_TRANSPORT = new UDAServiceType("AVTransport");
    private static final UDAServiceType CONTENT_DIRECTORY = new UDAServiceType("ContentDirectory");

    private final WAApplication app;

    public MediaService(WAApplication app) {
        this.app = app;
    }

    /** A device discovery found. */
    public void onDeviceFound(RemoteDevice device) {
        // A device offering AVTransport counts as a speaker even if it also offers
        // ContentDirectory, so the menu branch only sees devices without AVTransport.
        if (device.findService(AV_TRANSPORT) != null) {
            // Stored before the status query so that addDevice, called from the callback, can find
            // the UPnP device by uuid and register its service.
            DeviceListManager.getInstance().upsertDevice(device);
            final DeviceItem item = new DeviceItem();
            // The UDN string keeps its "uuid:" prefix; releaseDevice strips it again when it
            // builds a UDN for the cling registry.
            item.uuid = device.getIdentity().getUdn().toString();
            item.IP = device.getIdentity().getDescriptorURL().getHost();
            // The friendly name serves as both name and SSID until the status reply gives a
            // non-empty value for either.
            item.Name = device.getDetails().getFriendlyName();
            item.ssidName = device.getDetails().getFriendlyName();
            item.pendSlave = "master";
            item.devInfoExt.setDeviceUUID(item.uuid);
            DeviceCommands.queryDeviceProperty(item, null, new DeviceCommands.PropertyCallback() {
                @Override
                public void onResult(String raw, DeviceProperty property) {
                    if (property.DeviceName != null && property.DeviceName.length() > 0) {
                        item.Name = property.DeviceName;
                    }
                    if (property.ssid != null && property.ssid.length() > 0) {
                        item.ssidName = property.ssid;
                    }
                    // The flag is only ever set here, never cleared, so an item that once showed
                    // an update keeps the mark.
                    if (property.hasNewVersion()) {
                        item.devInfoExt.setVerUpdateFlag(1);
                    }
                    addDevice(item);
                }

                @Override
                public void onError(Throwable error) {
                    // A failed status query still lists the speaker, keeping the names taken from
                    // its description.
                    addDevice(item);
                }
            });
        } else if (device.findService(CONTENT_DIRECTORY) != null) {
            DeviceListManager.getInstance().upsertMenuDevice(device);
        }
    }

    /** A device that left the network. */
    public void onDeviceLost(RemoteDevice device) {
        String uuid = device.getIdentity().getUdn().toString();
        // Both lists are cleared for every lost device, since the code does not check whether it
        // was a speaker or a media server.
        DeviceListManager.getInstance().removeMenuDevice(device);
        removeDevice(uuid);
        DeviceListManager.getInstance().removeDeviceByUuid(uuid);
    }

    /**
     * Lists a speaker and starts its service and UART channel, when its UPnP device is known.
     */
    public void addDevice(DeviceItem item) {
        if (item == null || item.uuid == null) {
            return;
        }
        // Any value other than "slave", null included, becomes "master".
        if (!"slave".equals(item.pendSlave)) {
            item.pendSlave = "master";
        }
        Device device = DeviceListManager.getInstance().findDeviceByUuid(item.uuid);
        // The item is listed even when the UPnP device is unknown; it then gets no DeviceService
        // and no UART connect.
        DeviceRegistry.searchedDevices.put(item.uuid, item);
        DeviceRegistry.getInstance().addDevice(item.uuid, item);
        if (device != null) {
            CallbackRegistry.getInstance().register(item.uuid, new DeviceService(device, item));
            app.connectUartClients();
        }
    }

    /** Stores a changed item under its uuid. */
    public void updateDevice(DeviceItem item) {
        DeviceRegistry.getInstance().putDevice(item);
    }

    /** Drops a speaker from the lists and stops its service. */
    public void removeDevice(String uuid) {
        CallbackRegistry.getInstance().unregister(uuid);
        DeviceRegistry.getInstance().removeDeviceByUuid(uuid);
    }

    /** Reads a listed speaker's status again and tells the device list. */
    public void refreshDevice(String uuid) {
        final DeviceItem item = DeviceRegistry.getInstance().findDevice(uuid);
        // An unknown uuid starts a new search instead, and only when the service manager exists.
        if (item == null) {
            if (app.serviceManager != null) {
                app.serviceManager.search();
            }
            return;
        }
        DeviceCommands.queryDeviceProperty(item, null, new DeviceCommands.PropertyCallback() {
            @Override
            public void onResult(String raw, DeviceProperty property) {
                // Unlike onDeviceFound, the reply's device name is not applied here; only the SSID
                // and the update flag change.
                if (property.ssid != null && property.ssid.length() > 0) {
                    item.ssidName = property.ssid;
                }
                if (property.hasNewVersion()) {
                    item.devInfoExt.setVerUpdateFlag(1);
                }
                RightFragObservable.getInstance().onDeviceAdded();
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /** Stops a speaker's service and forgets it, also in the UPnP registry, so that discovery finds it again. */
    public void disconnect(String uuid) {
        releaseDevice(uuid);
    }

    /**
     * Forgets a speaker that restarts (after an upgrade or a reset), also in the UPnP registry, so
     * that discovery finds it again.
     */
    public void releaseDevice(String uuid) {
        removeDevice(uuid);
        DeviceListManager.getInstance().removeDeviceByUuid(uuid);
        // A missing service manager or a null uuid skips only the registry step; the lists are
        // already cleared.
        Registry registry = app.serviceManager == null ? null : app.serviceManager.getRegistry();
        if (registry != null && uuid != null) {
            // cling's UDN takes the bare identifier, so "uuid:abc" becomes "abc", while a uuid
            // without the prefix is passed as it is.
            registry.removeDevice(new UDN(uuid.startsWith("uuid:") ? uuid.substring(5) : uuid));
        }
    }
}
