package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;

/**
 * Sends ReplaceQueue with the caller's QueueContext; subclasses handle the result.
 */
public abstract class ReplaceQueueCallback extends a {

    public ReplaceQueueCallback(c actionInvocation) {
        super(actionInvocation);
    }

    public ReplaceQueueCallback(Service service, String QueueContext) {
        this(new c(service.a("ReplaceQueue")));
        a().a("QueueContext", QueueContext);
    }
}
