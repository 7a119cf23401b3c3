package com.zentalia.bonjour.listener;

import com.zentalia.bonjour.model.ZentaLiaService;

/**
 * The listener class to get notifications about the lost Bonjour service.
 */
public interface ServiceLostListener {

    /**
     * The method is called when a Bonjour service is lost.
     *
     * @param service the service
     */
    void onServiceLost(ZentaLiaService service);
}
