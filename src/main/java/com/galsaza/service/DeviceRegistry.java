/*
 * Keeps one process-wide set of discovered UPnP devices whose pendSlave text contains "master",
 * keyed by uuid, plus side maps from uuid to IP and from a status uuid to the registered uuid. The
 * single instance is created when the class initializes. Its constructor starts a background
 * thread that shares the same map and lock. Every 8 seconds that thread tells the menu and
 * playback observers whether any device reports DLNA playback. Adding a device also syncs its time
 * zone, may start a silent upgrade, and posts test events when AppConfig test flags are on; add
 * and remove-by-uuid notify the right-fragment observer after the lock is released. Lookups
 * through findDevice tolerate a "uuid:" prefix, dashes and letter case.
 */
package com.galsaza.service;

import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceListManager;
import com.galsaza.model.playback.PlaybackObservable;
import com.galsaza.model.menuslide.MenuSlideNotifier;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.silentupgrade.SilentUpgradeSender;
import com.galsaza.view.pagesdevcenter.device_unity_test.EventDevOnlineMessage;
import com.galsaza.view.pagesdevcenter.device_unity_test.EventRebootMessage;
import com.galsaza.view.pagesdevcenter.device_unity_test.RebootTestFragment;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;

public class DeviceRegistry {

    /**
     * Created eagerly, so the poller thread below starts as soon as DeviceRegistry is first
     * touched.
     */
    private static DeviceRegistry instance = new DeviceRegistry();
     /**
      * Built and started once by the constructor; stopPoller ends its loop.
      */
     PlayStatusPoller poller;
    public static ConcurrentHashMap<String,String> uuidToIp  = new ConcurrentHashMap<String,String>();

    public static  ConcurrentHashMap<String, DeviceItem> searchedDevices  = new ConcurrentHashMap<String, DeviceItem>();

    /**uuid:ip**/
    public static  ConcurrentHashMap<String,String> ipByUuid  = new ConcurrentHashMap<String,String>();

    /**
     * Maps an item's devStatus uuid to the uuid it was stored under; filled only while
     * AppConfig.statusUuidMapping is on.
     */
    public static  ConcurrentHashMap<String,String> statusUuidToUuid  = new ConcurrentHashMap<String,String>();

    public static boolean enabled = false;
    /**
     * Keyed by uuid and kept in insertion order; reads and writes go through lock, except
     * containsDevice and hasDevices, which read it without the lock.
     */
    private LinkedHashMap<String, DeviceItem> upnpDevices = new LinkedHashMap<String, DeviceItem>();
    /**
     * Shared with the poller thread so its snapshot of upnpDevices never overlaps a change made
     * here.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * The poller gets a reference to the live map, not a copy, so it sees every later add and
     * remove.
     */
    private DeviceRegistry() {
        if ( poller == null ) {
            poller = new PlayStatusPoller( upnpDevices );
            // Set before start(), so the thread's first updatePlayStatus already has the shared
            // lock.
            poller.lock = lock;
            poller.start();
        }
    }

    public static DeviceRegistry getInstance() {
        return instance;
    }

    /**
     * Callers that take the lock here must pair it with unlock on the same thread, since
     * ReentrantLock tracks the owning thread.
     */
    public void lock(){
        lock.lock();
    }

    public void unlock(){
        lock.unlock();
    }

    /**
     * Returns without change for a null item or one whose pendSlave does not contain "master",
     * e.g. "slave". The map key is the uuid argument, while ipByUuid uses item.uuid and the status
     * map points to the argument.
     */
    public void addDevice(String uuid, DeviceItem item) {
        if ( item == null) {
            return;
        }

        if ( !item.pendSlave.contains( "master" ) ) {
            return;
        }

        // Held across logging, event posts, time zone sync and the upgrade start, so those run
        // while other registry callers wait.
        lock.lock();
        try {
            AppLogger.log("UPNP-SEARCH", "-> add into upnpDevices  " + item.ssidName + ", uuid-> " + uuid);
            upnpDevices.put(uuid,item);
            ipByUuid.put(item.uuid, item.IP);

            if ( AppConfig.statusUuidMapping ) {
                if ( item.devStatus != null && !android.text.TextUtils.isEmpty( item.devStatus.uuid ) ) {
                    statusUuidToUuid.put( item.devStatus.uuid,uuid );
                }
            }

            // Reports only once per reboot test: the event carries status 4 and rebootDone is
            // cleared so later adds post nothing.
            if ( AppConfig.rebootUnitTest ) {
                if (RebootTestFragment.rebootDone) {
                    AppLogger.log("UPNP-SEARCH", "-> RebootUnitTest Device Added" );
                    String ip;
                    String upnp_uuid;

                    ip = item.IP;
                    upnp_uuid = item.uuid;
                    EventRebootMessage e = new EventRebootMessage(ip, 4);
                    e.setUpnp_uuid(upnp_uuid);

                    org.greenrobot.eventbus.EventBus.getDefault().post(e);
                    RebootTestFragment.rebootDone = false;
                }
            }

            // Unlike the reboot case, this posts an online event with status 4 for every add while
            // the flag is on.
            if ( AppConfig.onOffLineUnitTest) {
                AppLogger.log("UPNP-SEARCH", "-> OnOffLineUnitTest Device Added" );

                String ip2 = item.IP;
                String upnp_uuid2 = item.uuid;
                EventDevOnlineMessage oo = new EventDevOnlineMessage();
                oo.setDevIP(ip2);
                oo.setStatus(4);
                oo.setUuid(upnp_uuid2);

                org.greenrobot.eventbus.EventBus.getDefault().post(oo);

            }

            DeviceCommands.syncTimeZone( item );
            if ( AppConfig.silentUpgrade) {
                SilentUpgradeSender.startSilentUpgrade( item,"2:0", "5:0", null);
            }
        } finally {
            lock.unlock();
        }

        // Runs after unlock, once the map and side maps already hold the new device.
        RightFragObservable.getInstance().onDeviceAdded();
    }

    /**
     * Same filter and map updates as addDevice but keyed by item.uuid, with no logging, test
     * events, time zone sync, upgrade or observer call.
     */
    public void putDevice(DeviceItem item) {
        if ( item == null) {
            return;
        }

        if ( !item.pendSlave.contains( "master" ) ) {
            return;
        }

        lock.lock();
        try {

            upnpDevices.put(item.uuid,item);
            ipByUuid.put(item.uuid, item.IP);
            if ( AppConfig.statusUuidMapping ) {
                if ( item.devStatus != null && !android.text.TextUtils.isEmpty( item.devStatus.uuid ) ) {
                    statusUuidToUuid.put( item.devStatus.uuid,item.uuid );
                }
            }
        } finally {
            lock.unlock();
        }


    }

    /**
     * The status entry can be dropped only when an item was found, because its devStatus uuid is
     * the key. The observer is notified even when the uuid was not present.
     */
    public void removeDeviceByUuid(String uuid){
        lock.lock();
        try {
            AppLogger.log("UPNP-SEARCH", "-> remove DeviceItemByuuid  " + uuid);
           DeviceItem item =  upnpDevices.remove(uuid);
            ipByUuid.remove(uuid);
            if ( AppConfig.statusUuidMapping ) {
                if ( item != null && item.devStatus != null && !android.text.TextUtils.isEmpty( item.devStatus.uuid ) ) {
                    statusUuidToUuid.remove( item.devStatus.uuid);
                }
            }
        } finally {
            lock.unlock();
        }

        RightFragObservable.getInstance().onDeviceRemoved();
    }

    /**
     * Acts only while AppConfig.rebootUnitTest is on and the uuid is non-empty, then drops the
     * device from this map, the callback registry, DeviceListManager and the Cling registry in
     * that order.
     */
    public void removeRemoteDevice(String remoteUUID ) {
        if ( !AppConfig.rebootUnitTest ) {
            return;
        }
        if ( !StringUtils2.isEmpty(remoteUUID)) {
            upnpDevices.remove( remoteUUID );

            CallbackRegistry.getInstance().unregister(remoteUUID);

            // Looked up before the list manager forgets it, so the Device object can still be
            // handed to the Cling registry.
            Device remoteDev =  DeviceListManager.getInstance().findDeviceByUuid( remoteUUID );
            DeviceListManager.getInstance().removeDeviceByUuid(remoteUUID);
            unregisterFromRegistry(remoteDev);
        }
    }

    /**
     * Cling's Registry has separate removeDevice overloads for local and remote devices; a null or
     * other device type matches neither branch and nothing is removed. Exceptions are printed, not
     * thrown.
     */
    private void unregisterFromRegistry(Device remoteDev) {

        Registry mRegistry = WAApplication.instance.serviceManager.getRegistry();
        if (mRegistry != null) {
            try {
                if (remoteDev instanceof LocalDevice)
                    mRegistry.removeDevice((LocalDevice) remoteDev);
                else if (remoteDev instanceof RemoteDevice)
                    mRegistry.removeDevice((RemoteDevice) remoteDev);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same removals as removeDeviceByUuid, but without the log line or observer notification.
     */
    public void removeDevice(String uuid) {
        lock.lock();
        try {

            DeviceItem item = upnpDevices.remove( uuid );
            ipByUuid.remove(uuid);
            if ( AppConfig.statusUuidMapping ) {
                if ( item != null && item.devStatus != null && !android.text.TextUtils.isEmpty( item.devStatus.uuid ) ) {
                    statusUuidToUuid.remove( item.devStatus.uuid);
                }
            }
        } finally {
            lock.unlock();
        }

    }

    /**
     * Uses exact equality with "master", while add and put accept any pendSlave containing it;
     * e.g. an item stored with "master2" is not returned here.
     */
    public List<DeviceItem> getMasterDevices() {
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        lock.lock();
        for ( DeviceItem item : upnpDevices.values() ) {
            if ( item.pendSlave.equals( "master" ) ) {
                list.add( item );
            }
        }
        lock.unlock();

        return list;
    }

    /**
     * Exact key match on theItem.uuid, without the normalizing findDevice does; a null theItem
     * throws.
     */
    public boolean containsDevice( DeviceItem theItem ) {
        return upnpDevices.containsKey( theItem.uuid );
    }

    /**
     * Takes the first key, in insertion order, that matchUuid accepts and gets by that key; with
     * no match it falls back to an exact get. E.g. "uuid:ab-cd" normalizes to "abcd" and finds key
     * "ABCD". Since matching is by substring, a short input such as "ab" returns the first key
     * containing it.
     */
    public DeviceItem findDevice( String uuid ) {
        lock.lock();
        
        for ( Map.Entry<String, DeviceItem> entry : upnpDevices.entrySet() ) {
            String key = entry.getKey();            
            if ( matchUuid( uuid, key ) ) {
                uuid = key;
                break;
            }
        }
        
        DeviceItem ret = upnpDevices.get( uuid );
        lock.unlock();
        return ret;
    }

    /** Strips the "uuid:" prefix and all dashes. */
    public String normalizeUuid( String uuid ) {
        // Null or empty input yields "".
        if ( StringUtils2.isEmpty(uuid) ) return "";
        
        // Only the lowercase prefix is removed; e.g. "uuid:12-ab" becomes "12ab", but "UUID:12-ab"
        // becomes "UUID:12ab".
        if ( uuid.contains( "uuid:" ) ) {
            uuid = uuid.replaceAll("uuid:", "");
        }
        
        if ( uuid.contains( "-" ) ) {
            uuid = uuid.replaceAll( "-", "" );
        }
        
        return uuid;
    }
    
    /**
     * Either value empty gives false. After normalizing, the check is case-insensitive containment
     * in either direction: "uuid:AB-CD-EF" and "cdef" match because "abcdef" contains "cdef".
     */
    public boolean matchUuid(String uuid1, String uuid2) {
        if ( StringUtils2.isEmpty(uuid1)) return false;
        if ( StringUtils2.isEmpty(uuid2)) return false;
        
        //normalize
        uuid1 = normalizeUuid(uuid1);
        uuid2 = normalizeUuid(uuid2);
        
        boolean match = false;
        if ( uuid1.toLowerCase().contains( uuid2.toLowerCase() ) || uuid2.toLowerCase().contains( uuid1.toLowerCase() )) {
            match = true;
        }
        
        return match;
    }

    /**
     * Returns a new list in insertion order; later registry changes do not affect it.
     */
    public List<DeviceItem> getAllDevices() {
        lock.lock();
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        list.addAll( upnpDevices.values() );
        lock.unlock();
        return list;
    }

    public int getDeviceCount() {
        lock.lock();
        try {
            return upnpDevices.size();
        } finally {
            lock.unlock();
        }
    }

    public boolean hasDevices() {
        return upnpDevices.size() > 0;
    }

    /**
     * Empties only upnpDevices; ipByUuid and statusUuidToUuid keep their entries.
     */
    public void clearDevices() {
        lock.lock();
        try {
            upnpDevices.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Only clears the loop flag; the thread finishes its current sleep of up to 8 seconds and runs
     * one more update before exiting.
     */
    public void stopPoller(){
        if( poller != null )
            poller.stopPolling();
    }

    /** Checks every 8 seconds whether any device reports DLNA playback. */
    private static class PlayStatusPoller extends Thread {

        private boolean running = true;
        private LinkedHashMap<String, DeviceItem> devices;
        private ReentrantLock lock;

        /**
         * Holds the registry's own map, read under the lock the registry assigns after
         * construction.
         */
        public PlayStatusPoller(LinkedHashMap<String, DeviceItem> devices) {
            this.devices = devices;
        }

        @Override
        public void run() {
            super.run();

            while ( running ) {
                try {

                    // An interrupt is printed and the loop carries on, so only stopPolling ends
                    // the thread.
                    Thread.sleep( 8000 );
                } catch ( InterruptedException e ) {
                    e.printStackTrace();
                }

                updatePlayStatus();
            }
        }

        /**
         * One device whose DLNA status equals "PLAYING" exactly is enough for true; an empty map
         * gives false. Observers are told every cycle, whether or not the state changed.
         */
        private void updatePlayStatus() {
            boolean playing = false;
            DeviceItem[] deviceItems;
            lock.lock();
            try {
                Collection<DeviceItem> items = devices.values();
                // Copied to an array under the lock so the check does not iterate the live map,
                // which other threads change.
                deviceItems = items.toArray( new DeviceItem[0] );
            } finally {
                lock.unlock();
            }
            for (DeviceItem item : deviceItems ) {
                if ( item != null && item.devInfoExt.getDlnaPlayStatus() != null &&  item.devInfoExt.getDlnaPlayStatus().equals("PLAYING") ) {
                    playing = true;
                    break;
                }
            }

            // The menu medium is updated before the playback observers are notified.
            MenuSlideNotifier.getInstance().getDlnaMedium().setPlaying( playing );

            if ( playing ) {
                PlaybackObservable.getInstance().notifyPlaying();
            } else {
                PlaybackObservable.getInstance().notifyStopped();
            }

        }

        public void stopPolling() {
            running = false;
        }
    }
}
