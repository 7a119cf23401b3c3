/*
 * Builds a SetQueuePolicy invocation for a named queue and leaves success and failure to
 * subclasses. The first constructor accepts any prepared invocation.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class SetQueuePolicyCallback extends ActionCallback {

    public SetQueuePolicyCallback(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    public SetQueuePolicyCallback(Service service, String QueueName) {
        this(new ActionInvocation(service.getAction("SetQueuePolicy")));
        // QueueName is the only input set here.
        getActionInvocation().setInput("QueueName", QueueName);
    }
}
