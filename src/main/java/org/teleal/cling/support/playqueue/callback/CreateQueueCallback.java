/*
 * Builds a CreateQueue invocation whose only input is the queue context. Success and failure have
 * empty bodies for subclasses to override.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class CreateQueueCallback extends ActionCallback {

    public CreateQueueCallback(Service service, String QueueContext) {
        // The short form fixes the instance ID at 0.
        this(new UnsignedIntegerFourBytes(0), service, QueueContext);
    }

    public CreateQueueCallback(UnsignedIntegerFourBytes instanceId, Service service, String QueueContext) {
        super(new ActionInvocation(service.getAction("CreateQueue")));
        // QueueContext is passed on exactly as the caller gives it; nothing here checks its
        // format.
        getActionInvocation().setInput("QueueContext", QueueContext);
    }
    @Override
    public void success(ActionInvocation invocation) {
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
    }

}
