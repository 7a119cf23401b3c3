/* Stand-in for Cling's AVTransport GetMediaInfo callback, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;
import org.teleal.cling.support.model.MediaInfo;

/** Sends GetMediaInfo and hands the reply on as a MediaInfo. */
public abstract class GetMediaInfo extends a {

    public GetMediaInfo(Service service) {
        this(new w(0), service);
    }

    public GetMediaInfo(w instanceId, Service service) {
        super(new c(service.a("GetMediaInfo")));
        a().a("InstanceID", instanceId);
    }

    @Override
    public void a(c invocation) {
        a(invocation, new MediaInfo(invocation.b()));
    }

    public abstract void a(c invocation, MediaInfo mediaInfo);
}
