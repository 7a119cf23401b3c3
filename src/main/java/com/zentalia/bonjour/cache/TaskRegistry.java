/*
 * Tracks at most one UartClient per key in a static map guarded by the class lock. Any client that
 * is displaced, removed or cleared is stopped, so no dropped client keeps running.
 */
package com.zentalia.bonjour.cache;

import com.zentalia.bonjour.listener.UartClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TaskRegistry {
	private static Map<String, UartClient> tasks = new HashMap<String, UartClient>();

	public static void replace(String key, UartClient client) {
		synchronized (TaskRegistry.class) {
			UartClient oldClient = tasks.put(key, client);
			if (oldClient != null) {
				oldClient.stop();
			}
		}
	}

	public static void stop(String key) {
		synchronized (TaskRegistry.class) {
			UartClient t = tasks.remove(key);
			if (t != null) {
				t.stop();
			}
		}
	}

	/**
	 * Stops every client before emptying the map, all under one lock, so no new client can slip in
	 * between.
	 */
	public static void stopAll(){
		synchronized (TaskRegistry.class) {
			Set<Map.Entry<String, UartClient>> set = tasks.entrySet();
			for (Map.Entry<String, UartClient> entry : set) {
				entry.getValue().stop();
			}
			tasks.clear();
		}
	}
}
