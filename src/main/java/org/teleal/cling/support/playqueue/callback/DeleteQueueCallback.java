/*
 * Builds a DeleteQueue invocation that names the queue to remove. Subclasses supply success and
 * failure, or they can pass in a prepared invocation instead.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class DeleteQueueCallback extends ActionCallback {

    public DeleteQueueCallback(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    public DeleteQueueCallback(Service service, String QueueName) {
        this(new ActionInvocation(service.getAction("DeleteQueue")));
        // Unlike the context-based queue actions, this one takes only the queue's name.
        getActionInvocation().setInput("QueueName", QueueName);
    }
}
