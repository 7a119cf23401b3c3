/*
 * Builds a SetQueueLoopMode invocation with a single LoopMode input. The int constructor wraps its
 * argument and delegates, so both forms send the same value.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetQueueLoopModeCallback extends ActionCallback {

    public SetQueueLoopModeCallback(Service service, UnsignedIntegerFourBytes LoopMode) {
        super(new ActionInvocation(service.getAction("SetQueueLoopMode")));
        getActionInvocation().setInput("LoopMode", LoopMode);
    }

    public SetQueueLoopModeCallback(Service service, int LoopMode) {
        // The int must be zero or positive to fit the unsigned four-byte type.
        this(service, new UnsignedIntegerFourBytes(LoopMode));
    }
}
