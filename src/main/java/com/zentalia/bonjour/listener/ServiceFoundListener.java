/*
 * Single-method hook called with each service that is found.
 */
package com.zentalia.bonjour.listener;

import com.zentalia.bonjour.model.ZentaLiaService;

public interface ServiceFoundListener {
	void onServiceFound(ZentaLiaService s);
}
