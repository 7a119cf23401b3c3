package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;

/**
 * Sends DeleteQueue, naming the queue through QueueName; subclasses handle the outcome.
 */
public abstract class DeleteQueueCallback extends a {

    public DeleteQueueCallback(c actionInvocation) {
        super(actionInvocation);
    }

    public DeleteQueueCallback(Service service, String QueueName) {
        this(new c(service.a("DeleteQueue")));
        a().a("QueueName", QueueName);
    }
}
