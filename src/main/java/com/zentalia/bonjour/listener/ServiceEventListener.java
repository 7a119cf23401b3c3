/*
 * Notified as services appear, disappear or are resolved, each event carrying the service
 * concerned.
 */
package com.zentalia.bonjour.listener;

import com.zentalia.bonjour.model.ZentaLiaService;

public interface ServiceEventListener {
	void onServiceAdded(ZentaLiaService s);
	void onServiceRemoved(ZentaLiaService s);
	void onServiceResolved(ZentaLiaService s);
}
