package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

/**
 * Sends GetQueueIndex for QueueName. Results are ignored unless a subclass overrides the empty
 * handlers.
 */
public class GetQueueIndexCallback extends a {

    public GetQueueIndexCallback(Service service, String QueueName) {
        this(new w(0), service, QueueName);
    }

    public GetQueueIndexCallback(w instanceId, Service service, String QueueName) {
        // The instanceId parameter is not sent.
        super(new c(service.a("GetQueueIndex")));
        a().a("QueueName", QueueName);
    }

    @Override
    public void a(c invocation) {
    }

    @Override
    public void a(c invocation, UpnpResponse operation, String defaultMsg) {
    }

}
