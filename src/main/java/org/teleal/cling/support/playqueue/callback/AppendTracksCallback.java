/*
 * Builds an AppendTracksInQueue action invocation on the given service, with the queue context as
 * its only input. The class is abstract, so a subclass is needed even though success and failure
 * already have empty bodies.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class AppendTracksCallback extends ActionCallback {

    public AppendTracksCallback(Service service, String queueContext) {
        // The short form delegates with an instance ID of 0.
        this(new UnsignedIntegerFourBytes(0), service, queueContext);
    }

    public AppendTracksCallback(UnsignedIntegerFourBytes instanceId, Service service, String queueContext) {
        super(new ActionInvocation(service.getAction("AppendTracksInQueue")));
        // The input name must match the argument that the service declares for this action.
        getActionInvocation().setInput("QueueContext", queueContext);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
    }
}
