package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

/**
 * Sends CreateQueue with a QueueContext argument. The success and failure handlers are empty, so
 * results are dropped unless a subclass overrides them.
 */
public abstract class CreateQueueCallback extends a {

    public CreateQueueCallback(Service service, String QueueContext) {
        this(new w(0), service, QueueContext);
    }

    public CreateQueueCallback(w instanceId, Service service, String QueueContext) {
        // The instanceId parameter is accepted but not added to the invocation.
        super(new c(service.a("CreateQueue")));
        a().a("QueueContext", QueueContext);
    }
    @Override
    public void a(c invocation) {
    }

    @Override
    public void a(c invocation, UpnpResponse operation, String defaultMsg) {
    }

}
