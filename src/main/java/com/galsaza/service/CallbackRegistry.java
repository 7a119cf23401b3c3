/*
 * Keeps one process-wide map from string keys to DeviceService objects and ties each service's
 * life to its entry. register starts a service, unregister stops it, and clear stops them all.
 * Every method is synchronized on the single instance.
 */
package com.galsaza.service;

import java.util.LinkedHashMap;

public class CallbackRegistry {
    private static CallbackRegistry instance = new CallbackRegistry();

    /**
     * LinkedHashMap keeps insertion order, so clear stops services in the order they were
     * registered.
     */
    LinkedHashMap<String, DeviceService> listeners = new LinkedHashMap<>();

    private CallbackRegistry() { }

    public static CallbackRegistry getInstance() {
        return instance;
    }

    public synchronized void register(String key, DeviceService service) {
        // A duplicate key is ignored: the new service is neither stored nor started, and the first
        // one stays.
        if (!listeners.containsKey(key)) {
            listeners.put(key, service);
            service.start();
        }
    }

    public synchronized void unregister(String key) {
        if (listeners.containsKey(key)) {
            DeviceService service = listeners.remove(key);
            if (service != null)
                service.stop();
        }
    }

    public synchronized DeviceService get(String key) {
        return listeners.get(key);
    }

    /**
     * Returns the same as get.
     */
    public synchronized DeviceService getService(String key) {
        return listeners.get(key);
    }

    public synchronized void clear() {
        for(DeviceService listener : listeners.values()) {
            listener.stop();
        }

        listeners.clear();
    }
}
