package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

/**
 * Sends AppendTracksInQueue with a QueueContext argument. The instanceId is accepted but never
 * sent.
 */
public abstract class AppendTracksCallback extends a {

    public AppendTracksCallback(Service service, String queueContext) {
        this(new w(0), service, queueContext);
    }

    public AppendTracksCallback(w instanceId, Service service, String queueContext) {
        // The action is looked up by name on the service, so the service must declare
        // AppendTracksInQueue.
        super(new c(service.a("AppendTracksInQueue")));
        a().a("QueueContext", queueContext);
    }

    @Override
    public void a(c invocation) {
    }

    @Override
    public void a(c invocation, UpnpResponse operation, String defaultMsg) {
    }
}
