/* Stand-in for Cling's AVTransport GetInfoEx callback, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/** Sends the AVTransport action GetInfoEx to instance 0, or to the one given. */
public abstract class GetInfoEx extends ActionCallback {

    public GetInfoEx(Service service) {
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public GetInfoEx(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service.getAction("GetInfoEx")));
        getActionInvocation().setInput("InstanceID", instanceId);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
