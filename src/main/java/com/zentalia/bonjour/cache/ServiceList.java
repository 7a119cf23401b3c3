/*
 * Keeps a list of discovered services behind synchronized methods and removes entries by matching
 * service name; being a daemon Timer, it can also schedule tasks without keeping the process
 * alive.
 */
package com.zentalia.bonjour.cache;

import com.zentalia.bonjour.model.ZentaLiaService;

import java.util.List;
import java.util.Timer;

public class ServiceList extends Timer {
	private final List<ZentaLiaService> services;

	public ServiceList(List<ZentaLiaService> services) {
		super(true);
		this.services = services;
	}

	public synchronized ZentaLiaService remove(ZentaLiaService service) {
		if (this.services != null) {
			// Walks from the end, so the match returned is the last one with that name, and
			// removing at i never shifts an unvisited entry.
			for (int i = this.services.size() - 1; i >= 0; i--) {
				ZentaLiaService item = this.services.get(i);
				if (item != null && item.getServiceName() != null && item.getServiceName().equals(service.getServiceName())) {
					return this.services.remove(i);
				}
			}
		}
		return null;
	}

	public synchronized List<ZentaLiaService> getServices() {
		return services;
	}
}
