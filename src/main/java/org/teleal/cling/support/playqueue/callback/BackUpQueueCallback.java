package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;

/**
 * Sends BackUpQueue with a QueueContext argument; subclasses handle the result.
 */
public abstract class BackUpQueueCallback extends a {

    public BackUpQueueCallback(c actionInvocation) {
        super(actionInvocation);
    }

    public BackUpQueueCallback(Service service, String queueContext) {
        this(new c(service.a("BackUpQueue")));
        a().a("QueueContext", queueContext);
    }
}
