package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

/**
 * Sends AppendTracksInQueueEx with the queue context plus a start index and a direction, each
 * wrapped as w.
 */
public class AppendTracksInQueueExCallback extends a {

    public AppendTracksInQueueExCallback(Service service, String queueContext, int startIndex, int direction) {
        // Defaults the instanceId to 0. That value is unused, because the other constructor
        // ignores it.
        this(new w(0), service, queueContext, startIndex, direction);
    }

    public AppendTracksInQueueExCallback(w instanceId, Service service, String queueContext, int startIndex,
            int direction) {
        super(new c(service.a("AppendTracksInQueueEx")));
        a().a("QueueContext", queueContext);
        a().a("Direction", new w(direction));
        a().a("StartIndex", new w(startIndex));
    }

    @Override
    public void a(c invocation) {
    }

    @Override
    public void a(c invocation, UpnpResponse operation, String defaultMsg) {
    }
}
