/*
 * Records each speaker's reported security mode by IP in a process-wide, thread-safe map.
 */
package com.galsaza.action.security;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The security mode ("HTTPS 2.0", "HTTPS" or "HTTP") a speaker announced when it came online
 * during set-up, kept by its address.
 */
public class DeviceSecurityStore {
    private static final ConcurrentHashMap<String, String> MODES = new ConcurrentHashMap<String, String>();

    public static void put(String ip, String securityMode) {
        // Null inputs are skipped because ConcurrentHashMap rejects nulls. A repeated address
        // overwrites the earlier mode.
        if (ip != null && securityMode != null) {
            MODES.put(ip, securityMode);
        }
    }
}
