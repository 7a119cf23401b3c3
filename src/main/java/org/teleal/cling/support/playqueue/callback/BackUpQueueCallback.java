/*
 * Wraps the BackUpQueue action with a queue context input. Being abstract, it leaves success and
 * failure to subclasses, and its first constructor accepts any prepared invocation.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class BackUpQueueCallback extends ActionCallback {

    public BackUpQueueCallback(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    public BackUpQueueCallback(Service service, String queueContext) {
        this(new ActionInvocation(service.getAction("BackUpQueue")));
        // Set after this() returns, because the invocation exists only once the delegated
        // constructor has built it.
        getActionInvocation().setInput("QueueContext", queueContext);
    }
}
