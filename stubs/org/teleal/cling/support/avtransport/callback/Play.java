/* Stand-in for Cling's AVTransport Play callback, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

/** Sends the AVTransport action Play at normal speed to instance 0, or to the one given. */
public abstract class Play extends a {

    public Play(Service service) {
        this(new w(0), service);
    }

    public Play(w instanceId, Service service) {
        super(new c(service.a("Play")));
        a().a("InstanceID", instanceId);
        a().a("Speed", "1");
    }

    @Override
    public void a(c invocation) {
    }
}
