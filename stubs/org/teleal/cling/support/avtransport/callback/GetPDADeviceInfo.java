/* Stand-in for Cling's AVTransport GetPDADeviceInfo callback, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

/** Sends the AVTransport action GetPDADeviceInfo to instance 0, or to the one given. */
public abstract class GetPDADeviceInfo extends a {

    public GetPDADeviceInfo(Service service) {
        this(new w(0), service);
    }

    public GetPDADeviceInfo(w instanceId, Service service) {
        super(new c(service.a("GetPDADeviceInfo")));
        a().a("InstanceID", instanceId);
    }

    @Override
    public void a(c invocation) {
    }
}
