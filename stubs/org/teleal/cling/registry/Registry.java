/* Stand-in for Cling's Registry, the members this app calls. Not the Cling library. */
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.UDN;

/** The devices that discovery found, by unique name, and the listeners told of changes. */
public class Registry {
    private final Map<UDN, RemoteDevice> remoteDevices = new LinkedHashMap<UDN, RemoteDevice>();
    private final Map<UDN, LocalDevice> localDevices = new LinkedHashMap<UDN, LocalDevice>();
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();

    public void addListener(RegistryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    /** Adds a found device, or replaces the one of the same name; listeners hear of a new one. */
    public void addDevice(RemoteDevice device) {
        RemoteDevice old;
        synchronized (this) {
            old = remoteDevices.put(device.getIdentity().getUdn(), device);
        }
        if (old == null) {
            // Listeners run here at once on the caller's thread; Cling's registry passes each
            // notice to its registry listener executor.
            for (RegistryListener l : listeners) {
                l.remoteDeviceAdded(this, device);
            }
        }
    }

    public void addDevice(LocalDevice device) {
        synchronized (this) {
            // No listener hears of a local device here; Cling's registry calls localDeviceAdded.
            localDevices.put(device.getIdentity().getUdn(), device);
        }
    }

    public synchronized RemoteDevice getRemoteDevice(UDN udn) {
        return remoteDevices.get(udn);
    }

    /** A snapshot of the found devices. */
    public synchronized Collection<RemoteDevice> getRemoteDevices() {
        return new ArrayList<RemoteDevice>(remoteDevices.values());
    }

    public boolean removeDevice(RemoteDeviceIdentity identity) {
        return removeDevice(identity.getUdn());
    }

    public boolean removeDevice(RemoteDevice device) {
        return removeDevice(device.getIdentity().getUdn());
    }

    public synchronized boolean removeDevice(LocalDevice device) {
        return localDevices.remove(device.getIdentity().getUdn()) != null;
    }

    /** Removes a found device by name; listeners hear of it. */
    public boolean removeDevice(UDN udn) {
        RemoteDevice removed;
        synchronized (this) {
            removed = remoteDevices.remove(udn);
        }
        if (removed == null) {
            return false;
        }
        for (RegistryListener l : listeners) {
            l.remoteDeviceRemoved(this, removed);
        }
        return true;
    }

    public void removeAllRemoteDevices() {
        for (RemoteDevice d : getRemoteDevices()) {
            removeDevice(d);
        }
    }
}
