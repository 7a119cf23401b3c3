/*
 * Builds a ReplaceQueue invocation with a queue context input. Subclasses handle the outcome, and
 * the first constructor takes a prepared invocation.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class ReplaceQueueCallback extends ActionCallback {

    public ReplaceQueueCallback(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    public ReplaceQueueCallback(Service service, String QueueContext) {
        this(new ActionInvocation(service.getAction("ReplaceQueue")));
        // QueueContext is the only input set.
        getActionInvocation().setInput("QueueContext", QueueContext);
    }
}
