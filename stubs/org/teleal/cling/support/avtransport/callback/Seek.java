/* Stand-in for Cling's AVTransport Seek callback, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

/** Sends the AVTransport action Seek to a relative time to instance 0, or to the one given. */
public abstract class Seek extends a {

    public Seek(Service service, String target) {
        this(new w(0), service, target);
    }

    public Seek(w instanceId, Service service, String target) {
        super(new c(service.a("Seek")));
        a().a("InstanceID", instanceId);
        a().a("Unit", "REL_TIME");
        a().a("Target", target);
    }

    @Override
    public void a(c invocation) {
    }
}
