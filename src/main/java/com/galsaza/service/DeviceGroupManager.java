/*
 * Registry keyed by uuid in which every read and write takes one ReentrantLock. A thread that
 * called beginUpdate therefore holds off the others until endUpdate, while its own calls re-enter
 * the lock freely. The many aliases (findDevice, getDevice, removeDevice and so on) forward to a
 * few core methods, and list results are fresh copies built under the lock.
 */
package com.galsaza.service;

import com.galsaza.model.DeviceItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The slave speakers of multiroom groups, by uuid; a slave's Router holds its master's uuid.
 * beginUpdate and endUpdate bracket a reconciliation so readers on other threads wait for it.
 */
public class DeviceGroupManager {
    private static final DeviceGroupManager instance = new DeviceGroupManager();

    /**
     * LinkedHashMap keeps insertion order, which getDevicesByRouter and getDevices pass on;
     * putting an existing uuid again replaces the item but keeps its first position.
     */
    private final LinkedHashMap<String, DeviceItem> slaves = new LinkedHashMap<String, DeviceItem>();
    private final ReentrantLock lock = new ReentrantLock();

    public static DeviceGroupManager getInstance() {
        return instance;
    }

    public void beginUpdate() {
        // ReentrantLock counts holds, so each beginUpdate needs its own endUpdate: two begins and
        // one end leave the lock held.
        lock.lock();
    }

    public void endUpdate() {
        // The guard makes endUpdate a no-op on a thread that does not hold the lock, instead of
        // throwing IllegalMonitorStateException.
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    public void addSlave(String uuid, DeviceItem item) {
        lock.lock();
        try {
            slaves.put(uuid, item);
        } finally {
            lock.unlock();
        }
    }

    public void putSlave(String uuid, DeviceItem item) {
        addSlave(uuid, item);
    }

    public DeviceItem findSlave(String uuid) {
        // A null uuid returns null at once, without taking the lock.
        if (uuid == null) {
            return null;
        }
        lock.lock();
        try {
            return slaves.get(uuid);
        } finally {
            lock.unlock();
        }
    }

    public DeviceItem findDevice(String uuid) {
        return findSlave(uuid);
    }

    public DeviceItem findByUuid(String uuid) {
        return findSlave(uuid);
    }

    public DeviceItem getDevice(String uuid) {
        return findSlave(uuid);
    }

    public DeviceItem removeSlave(String uuid) {
        lock.lock();
        try {
            return slaves.remove(uuid);
        } finally {
            lock.unlock();
        }
    }

    public DeviceItem removeDevice(String uuid) {
        return removeSlave(uuid);
    }

    /** The slaves whose master is masterUuid, in the order they were added. */
    public List<DeviceItem> getSlaves(String masterUuid) {
        return getDevicesByRouter(masterUuid);
    }

    public List<DeviceItem> getSlaveDevices(String masterUuid) {
        return getDevicesByRouter(masterUuid);
    }

    /** The slaves whose Router equals router. */
    public List<DeviceItem> getDevicesByRouter(String router) {
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        lock.lock();
        try {
            for (DeviceItem item : slaves.values()) {
                // A null router matches nothing, because equals(null) is false; slaves with a null
                // Router are skipped.
                if (item.Router != null && item.Router.equals(router)) {
                    list.add(item);
                }
            }
        } finally {
            lock.unlock();
        }
        return list;
    }

    /** A copy of all slaves. */
    public Collection<DeviceItem> getSlaveDevices() {
        return getDevices();
    }

    public Collection<DeviceItem> getDevices() {
        lock.lock();
        try {
            // Copied under the lock, so the caller can iterate later without the lock and sees
            // none of the later changes.
            return new ArrayList<DeviceItem>(slaves.values());
        } finally {
            lock.unlock();
        }
    }

    public int getSlaveCount() {
        lock.lock();
        try {
            return slaves.size();
        } finally {
            lock.unlock();
        }
    }

    public void clearGroups() {
        lock.lock();
        try {
            slaves.clear();
        } finally {
            lock.unlock();
        }
    }
}
