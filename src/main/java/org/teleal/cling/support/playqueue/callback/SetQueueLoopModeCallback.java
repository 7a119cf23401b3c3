package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

/**
 * Sends SetQueueLoopMode with the given LoopMode value.
 */
public abstract class SetQueueLoopModeCallback extends a {

    public SetQueueLoopModeCallback(Service service, w LoopMode) {
        super(new c(service.a("SetQueueLoopMode")));
        a().a("LoopMode", LoopMode);
    }

    public SetQueueLoopModeCallback(Service service, int LoopMode) {
        // Convenience form that wraps a plain int loop mode in w.
        this(service, new w(LoopMode));
    }
}
