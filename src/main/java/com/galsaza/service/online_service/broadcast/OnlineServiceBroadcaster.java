/*
 * Converts a resolved ZentaLiaService through OnlineServiceManager and passes the result to
 * sendOnlineNotify; a null service is ignored.
 */
package com.galsaza.service.online_service.broadcast;

import com.zentalia.bonjour.model.ZentaLiaService;
import com.galsaza.service.online_service.modle.OnlineResolvedServiceInfoItem;
import com.galsaza.service.online_service.util.OnlineServiceManager;

public class OnlineServiceBroadcaster {
    public static void onServiceResolved(ZentaLiaService zentaLiaService){
        if(zentaLiaService == null) return;
        OnlineResolvedServiceInfoItem item = OnlineServiceManager.getInstance().resolveServiceInfo(zentaLiaService);
        if(item != null){
            OnlineServiceManager.getInstance().sendOnlineNotify(item);
        }
    }
}
