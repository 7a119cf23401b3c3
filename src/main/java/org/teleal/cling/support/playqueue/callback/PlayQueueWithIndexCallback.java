/*
 * Builds a PlayQueueWithIndex invocation that names a queue and the position to play from. Success
 * and failure have empty bodies for subclasses to override.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class PlayQueueWithIndexCallback extends ActionCallback {

    public PlayQueueWithIndexCallback(Service service, String QueueName, UnsignedIntegerFourBytes Index) {
        // Defaults the instance ID to 0 and passes Index through unchanged.
        this(new UnsignedIntegerFourBytes(0), service, QueueName, Index);
    }

    public PlayQueueWithIndexCallback(UnsignedIntegerFourBytes instanceId, Service service, String QueueName, UnsignedIntegerFourBytes Index) {
        super(new ActionInvocation(service.getAction("PlayQueueWithIndex")));
        getActionInvocation().setInput("QueueName", QueueName);
        // Index is already an unsigned four-byte value, so the caller does the conversion; no int
        // overload exists here.
        getActionInvocation().setInput("Index", Index);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
    }

}
