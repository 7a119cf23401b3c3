package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;

/**
 * Sends SetQueuePolicy for the named queue; subclasses handle the result.
 */
public abstract class SetQueuePolicyCallback extends a {

    public SetQueuePolicyCallback(c actionInvocation) {
        super(actionInvocation);
    }

    public SetQueuePolicyCallback(Service service, String QueueName) {
        this(new c(service.a("SetQueuePolicy")));
        a().a("QueueName", QueueName);
    }
}
