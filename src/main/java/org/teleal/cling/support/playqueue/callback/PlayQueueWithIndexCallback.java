package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

/**
 * Sends PlayQueueWithIndex so playback of QueueName starts at Index. The instanceId is accepted
 * but not sent.
 */
public abstract class PlayQueueWithIndexCallback extends a {

    public PlayQueueWithIndexCallback(Service service, String QueueName, w Index) {
        this(new w(0), service, QueueName, Index);
    }

    public PlayQueueWithIndexCallback(w instanceId, Service service, String QueueName, w Index) {
        super(new c(service.a("PlayQueueWithIndex")));
        a().a("QueueName", QueueName);
        // Index is passed on as given, with no range check.
        a().a("Index", Index);
    }

    @Override
    public void a(c invocation) {
    }

    @Override
    public void a(c invocation, UpnpResponse operation, String defaultMsg) {
    }

}
