/* Stand-in for Cling's AVTransport SetPDADeviceInfo callback, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

/** Sends the AVTransport action SetPDAClientCfg with the phone's details to instance 0, or to the one given. */
public abstract class SetPDADeviceInfo extends a {

    public SetPDADeviceInfo(Service service, String deviceName, String linkshareMac, String brandFlag, String brandModel, String brandVersion) {
        this(new w(0), service, deviceName, linkshareMac, brandFlag, brandModel, brandVersion);
    }

    public SetPDADeviceInfo(w instanceId, Service service, String deviceName, String linkshareMac, String brandFlag, String brandModel, String brandVersion) {
        super(new c(service.a("SetPDAClientCfg")));
        a().a("InstanceID", instanceId);
        a().a("DeviceName", deviceName);
        a().a("LinkshareMac", linkshareMac);
        a().a("BrandFlag", brandFlag);
        a().a("BrandModel", brandModel);
        a().a("BrandVersion", brandVersion);
    }

    @Override
    public void a(c invocation) {
    }
}
