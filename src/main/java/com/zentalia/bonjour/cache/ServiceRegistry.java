/*
 * Keeps one process-wide map from caller-chosen keys to services. Every read and write locks on
 * the class object, so threads share one consistent view. Registering an existing key replaces its
 * service.
 */
package com.zentalia.bonjour.cache;

import com.zentalia.bonjour.model.ZentaLiaService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceRegistry {
	private static Map<String, ZentaLiaService> services = new HashMap<String, ZentaLiaService>();

	public static void register(String key, ZentaLiaService s) {
		synchronized (ServiceRegistry.class) {
			services.put(key, s);
		}
	}

	public static void unregister(String key) {
		synchronized (ServiceRegistry.class) {
			services.remove(key);
		}
	}

	/**
	 * Copies the values into a new list while holding the lock, so callers can iterate it freely;
	 * order follows the HashMap and is unspecified.
	 */
	public static List<ZentaLiaService> getAll() {
		synchronized (ServiceRegistry.class) {
			Set<Map.Entry<String, ZentaLiaService>> set = services.entrySet();
			List<ZentaLiaService> s = new ArrayList<ZentaLiaService>();
			for (Map.Entry<String, ZentaLiaService> entry : set) {
				s.add(entry.getValue());
			}
			return s;
		}
	}

	public static void clear() {
		synchronized (ServiceRegistry.class) {
			services.clear();
		}
	}
}
