/* Stand-in for Cling's AVTransport Stop callback, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

/** Sends the AVTransport action Stop to instance 0, or to the one given. */
public abstract class Stop extends a {

    public Stop(Service service) {
        this(new w(0), service);
    }

    public Stop(w instanceId, Service service) {
        super(new c(service.a("Stop")));
        a().a("InstanceID", instanceId);
    }

    @Override
    public void a(c invocation) {
    }
}
