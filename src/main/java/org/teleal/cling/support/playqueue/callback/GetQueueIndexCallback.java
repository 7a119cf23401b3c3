/*
 * A concrete callback that builds a GetQueueIndex invocation for the named queue. Success and
 * failure do nothing, so a caller who wants the result has to override success.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class GetQueueIndexCallback extends ActionCallback {

    public GetQueueIndexCallback(Service service, String QueueName) {
        // Uses instance ID 0.
        this(new UnsignedIntegerFourBytes(0), service, QueueName);
    }

    public GetQueueIndexCallback(UnsignedIntegerFourBytes instanceId, Service service, String QueueName) {
        super(new ActionInvocation(service.getAction("GetQueueIndex")));
        // QueueName is the only input; any output arrives on the invocation passed to success.
        getActionInvocation().setInput("QueueName", QueueName);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
    }

}
