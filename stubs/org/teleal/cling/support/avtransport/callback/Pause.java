/* Stand-in for Cling's AVTransport Pause callback, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

/** Sends the AVTransport action Pause to instance 0, or to the one given. */
public abstract class Pause extends a {

    public Pause(Service service) {
        this(new w(0), service);
    }

    public Pause(w instanceId, Service service) {
        super(new c(service.a("Pause")));
        a().a("InstanceID", instanceId);
    }

    @Override
    public void a(c invocation) {
    }
}
