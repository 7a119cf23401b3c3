/* Stand-in for Cling's AVTransport SeekForward callback, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/** Sends the AVTransport action SeekForward to instance 0, or to the one given. */
public abstract class SeekForward extends ActionCallback {

    public SeekForward(Service service) {
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public SeekForward(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service.getAction("SeekForward")));
        getActionInvocation().setInput("InstanceID", instanceId);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
