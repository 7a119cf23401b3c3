/*
 * Holds one process-wide cache of album records keyed by string, plus a table of placeholder
 * strings that can be expanded for a given id. The single instance is built when the class loads
 * and is reached through getInstance. Album writes, removals and key listing all run under the
 * shared ReentrantLock, while fillPlaceholders reads the placeholder map without taking it.
 */
package com.galsaza.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class AlbumCache {

    private int version;

    ReentrantLock lock;
    /**
     * Created eagerly in the static initializer, so getInstance never returns null.
     */
    private static AlbumCache instance;

    public Map<String, String> placeholders;
    public Map<String, AlbumInfo> albums;

    private AlbumCache() {
        this.lock = new ReentrantLock();

        this.placeholders = new HashMap<String, String>();

        this.albums = new HashMap<String, AlbumInfo>();

        this.version = 0;
    }

    static {
        instance = new AlbumCache();
    }

    public static AlbumCache getInstance() {
        return instance;
    }

    public synchronized void setVersion(int v) {
        this.version = v;
    }

    public void putAlbum(String key, AlbumInfo value) {
        this.lock.lock();
        try {
            this.albums.put(key, value);
        } finally {
            this.lock.unlock();
        }
    }

    public String[] getAlbumKeys() {
        // The empty array only supplies the element type, and toArray allocates one of the right
        // size. Returning a copy lets callers iterate the keys without holding the lock.
        String[] keys = new String[0];
        this.lock.lock();
        try {
            keys = this.albums.keySet().toArray(keys);
        } finally {
            this.lock.unlock();
        }
        return keys;
    }

    public void removeAlbum(String key) {
        this.lock.lock();
        try {
            this.albums.remove(key);
        } finally {
            this.lock.unlock();
        }
    }

    // Returns a copy of the placeholders with every "##" replaced by the given id.
    public Map<String, String> fillPlaceholders(String id) {
        Map<String, String> result = new HashMap<String, String>();
        Set<String> keys = this.placeholders.keySet();
        String[] allKeys = new String[0];
        // The keys are copied to an array first, so the loop walks a snapshot of the key set.
        allKeys = keys.toArray(allKeys);
        for (String k : allKeys) {
            String v = this.placeholders.get(k);
            // Each stored value must be non-null, and every occurrence of "##" is replaced. For
            // example, "img/##.jpg" with id "42" becomes "img/42.jpg".
            String fixed = v.replace("##", id);
            result.put(k, fixed);
        }
        return result;
    }
}
