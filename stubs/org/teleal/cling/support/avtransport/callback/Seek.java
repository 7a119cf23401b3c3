/* Stand-in for Cling's AVTransport Seek callback, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/** Sends the AVTransport action Seek to a relative time to instance 0, or to the one given. */
public abstract class Seek extends ActionCallback {

    public Seek(Service service, String target) {
        this(new UnsignedIntegerFourBytes(0), service, target);
    }

    public Seek(UnsignedIntegerFourBytes instanceId, Service service, String target) {
        super(new ActionInvocation(service.getAction("Seek")));
        getActionInvocation().setInput("InstanceID", instanceId);
        getActionInvocation().setInput("Unit", "REL_TIME");
        getActionInvocation().setInput("Target", target);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
