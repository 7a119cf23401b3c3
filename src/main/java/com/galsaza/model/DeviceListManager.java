/*
 * Keeps two Android ArrayAdapter lists of UPnP devices in one process-wide instance: a main device
 * list and a menu list. It also holds selection fields that callers read and write directly. init
 * must run before the adapter methods, because they use the adapters it creates. Every adapter
 * change runs under the shared ReentrantLock, and the upsert and menu-remove methods also hold the
 * object monitor. Menu changes are announced through MenuSlideNotifier as well as through the
 * adapter's own change notification.
 */
package com.galsaza.model;

import android.app.Application;
import android.widget.ArrayAdapter;

import com.galsaza.model.menuslide.MenuSlideNotifier;
import com.galsaza.utils.StringUtils2;

import java.util.concurrent.locks.ReentrantLock;

import org.teleal.cling.model.meta.Device;

public class DeviceListManager {
    private ArrayAdapter<Device> deviceAdapter;

    private ArrayAdapter<Device> menuAdapter;

    /**
     * Starts at -1 in the constructor.
     */
    public int selectedIndex;

    public int status;
    public int mode;
    ReentrantLock lock;
    private static DeviceListManager instance;

    public Device selectedDevice;

    public String currentDeviceId;

    private DeviceListManager() {
        this.selectedIndex = -1;
        this.status = 0;
        this.mode = 1;
        this.lock = new ReentrantLock();
    }

    static {
        instance = new DeviceListManager();
    }

    public static DeviceListManager getInstance() {
        return instance;
    }

    /**
     * Each call creates fresh, empty adapters, which drops any earlier lists and resets the
     * selected device and current id to null.
     */
    public void init(Application context) {
        this.lock.lock();
        try {
            this.deviceAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1);
            this.menuAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1);
            this.selectedDevice = null;
            this.currentDeviceId = null;
        } finally {
            this.lock.unlock();
        }
    }

    public synchronized void upsertDevice(Device device) {
        this.lock.lock();
        try {
            // getPosition finds the first item equal to the given device. If one is found, the new
            // object takes its place at the same index, so the list order stays stable. Otherwise
            // the device is appended.
            int idx = this.deviceAdapter.getPosition(device);
            if (idx >= 0) {
                this.deviceAdapter.remove(device);
                this.deviceAdapter.insert(device, idx);
            } else {
                this.deviceAdapter.add(device);
            }
            this.deviceAdapter.notifyDataSetChanged();
        } finally {
            this.lock.unlock();
        }
    }

    public synchronized void upsertMenuDevice(Device device) {
        this.lock.lock();
        try {
            int idx = this.menuAdapter.getPosition(device);
            if (idx >= 0) {
                this.menuAdapter.remove(device);
                this.menuAdapter.insert(device, idx);
            } else {
                this.menuAdapter.add(device);
            }
            // MenuSlideNotifier observers are told first, and then the adapter refreshes its
            // views.
            MenuSlideNotifier.getInstance().notifyMdsChanged();
            this.menuAdapter.notifyDataSetChanged();
        } finally {
            this.lock.unlock();
        }
    }

    public synchronized void removeMenuDevice(Device device) {
        this.lock.lock();
        try {
            // A device that is not in the list is left alone, but both notifications are still
            // sent.
            if (this.menuAdapter.getPosition(device) >= 0) {
                this.menuAdapter.remove(device);
            }
            MenuSlideNotifier.getInstance().notifyMdsChanged();
            this.menuAdapter.notifyDataSetChanged();
        } finally {
            this.lock.unlock();
        }
    }

    public int getMenuDeviceCount() {
        this.lock.lock();
        try {
            return this.menuAdapter.getCount();
        } finally {
            this.lock.unlock();
        }
    }

    public ArrayAdapter<Device> getMenuAdapter() {
        this.lock.lock();
        try {
            // Only reading the reference is locked; callers then use the returned adapter outside
            // the lock.
            return this.menuAdapter;
        } finally {
            this.lock.unlock();
        }
    }

    public void clearMenuDevices() {
        this.lock.lock();
        try {
            // Unlike removeMenuDevice, this sends no MenuSlideNotifier message.
            this.menuAdapter.clear();
        } finally {
            this.lock.unlock();
        }
    }


    public void clearDevices() {
        this.lock.lock();
        try {
            this.deviceAdapter.clear();
        } finally {
            this.lock.unlock();
        }
    }

    public Device findDeviceByUuid(String uuid) {

        if (StringUtils2.isEmpty(uuid)) {
            return null;
        }
        this.lock.lock();

        // These checks sit before the try block, so this early return has to release the lock
        // itself.
        if (this.deviceAdapter == null || this.deviceAdapter.getCount() == 0) {
            this.lock.unlock();
            return null;
        }

        int n;
        int i;
        Device currentDevice;
        String currentDeviceUuid;
        try {
            n = this.deviceAdapter.getCount();

            for (i = 0; i < n; ++i) {
                currentDevice = this.deviceAdapter.getItem(i);
                // Entries without an identity are skipped instead of ending the search.
                if (currentDevice == null || currentDevice.getIdentity() == null) {
                    continue;
                }

                currentDeviceUuid = currentDevice.getIdentity().getUdn().toString();
                // The first device in adapter order whose UDN matches is returned, and the finally
                // block still unlocks.
                if (uuidMatches(currentDeviceUuid, uuid)) {
                    return currentDevice;
                }
            }
        } finally {
            this.lock.unlock();
        }
        return null;
    }

    /**
     * Two ids match when, after normalizing and lower-casing, either one contains the other. For
     * example, "uuid:AB12-CD34" and "ab12cd34" both become "ab12cd34" and match, and "ab12" also
     * matches as a substring. An empty or null input gives false.
     */
    public boolean uuidMatches(String uuid1, String uuid2) {
        String _uuid1;
        String _uuid2;

        if (StringUtils2.isEmpty(uuid1) || StringUtils2.isEmpty(uuid2)) {
            return false;
        }

        _uuid1 = normalizeUuid(uuid1);
        _uuid2 = normalizeUuid(uuid2);
        return (_uuid1.toLowerCase().contains(_uuid2.toLowerCase()) || _uuid2.toLowerCase().contains(_uuid1.toLowerCase()));
    }

    // Strips the "uuid:" prefix and all dashes.
    public String normalizeUuid(String uuid) {
        String _uuid;
        if (StringUtils2.isEmpty(uuid)) {
            return "";
        }
        _uuid = uuid;
        // Every occurrence is removed, wherever it appears: "uuid:1a-2b" gives "1a2b". Neither
        // pattern holds regex metacharacters, so replaceAll matches them literally.
        if (uuid.contains("uuid:")) {
            _uuid = uuid.replaceAll("uuid:", "");
        }
        if (_uuid.contains("-")) {
            return _uuid.replaceAll("-", "");
        }
        return _uuid;
    }

    public Device removeDeviceByUuid(String uuid) {
        this.lock.lock();
        try {
            Device deviceToRemove = null;
            Device device = null;
            String deviceUuid = null;
            // Unlike findDeviceByUuid, this compares the UDN string with plain equals and no
            // normalizing. Every item must be non-null and have an identity. Only the first match
            // is removed, and the method returns it, or null when nothing matched.
            for (int i = 0; i < this.deviceAdapter.getCount(); ++i) {
                device = this.deviceAdapter.getItem(i);
                deviceUuid = device.getIdentity().getUdn().toString();

                if ((deviceUuid != null) && (deviceUuid.equals(uuid))) {
                    deviceToRemove = device;
                    break;
                }
            }

            if (deviceToRemove != null) {
                this.deviceAdapter.remove(deviceToRemove);
            }
            return deviceToRemove;
        } finally {
            this.lock.unlock();
        }
    }
}
