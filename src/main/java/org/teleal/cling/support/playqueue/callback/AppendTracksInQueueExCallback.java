/*
 * Builds an AppendTracksInQueueEx invocation carrying a queue context, a direction and a start
 * index. Unlike most of its siblings the class is concrete, so it can be run as it is; success and
 * failure then do nothing.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class AppendTracksInQueueExCallback extends ActionCallback {

    public AppendTracksInQueueExCallback(Service service, String queueContext, int startIndex, int direction) {
        // The instance ID defaults to 0; the other arguments pass through unchanged.
        this(new UnsignedIntegerFourBytes(0), service, queueContext, startIndex, direction);
    }

    public AppendTracksInQueueExCallback(UnsignedIntegerFourBytes instanceId, Service service, String queueContext, int startIndex,
            int direction) {
        super(new ActionInvocation(service.getAction("AppendTracksInQueueEx")));
        getActionInvocation().setInput("QueueContext", queueContext);
        // Direction and StartIndex are sent as unsigned four-byte integers, so both ints must be
        // zero or positive.
        getActionInvocation().setInput("Direction", new UnsignedIntegerFourBytes(direction));
        getActionInvocation().setInput("StartIndex", new UnsignedIntegerFourBytes(startIndex));
    }

    @Override
    public void success(ActionInvocation invocation) {
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
    }
}
