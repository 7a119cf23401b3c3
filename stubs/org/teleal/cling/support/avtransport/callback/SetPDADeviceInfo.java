/* Stand-in for Cling's AVTransport SetPDADeviceInfo callback, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/** Sends the AVTransport action SetPDAClientCfg with the phone's details to instance 0, or to the one given. */
public abstract class SetPDADeviceInfo extends ActionCallback {

    public SetPDADeviceInfo(Service service, String deviceName, String linkshareMac, String brandFlag, String brandModel, String brandVersion) {
        this(new UnsignedIntegerFourBytes(0), service, deviceName, linkshareMac, brandFlag, brandModel, brandVersion);
    }

    public SetPDADeviceInfo(UnsignedIntegerFourBytes instanceId, Service service, String deviceName, String linkshareMac, String brandFlag, String brandModel, String brandVersion) {
        super(new ActionInvocation(service.getAction("SetPDAClientCfg")));
        getActionInvocation().setInput("InstanceID", instanceId);
        getActionInvocation().setInput("DeviceName", deviceName);
        getActionInvocation().setInput("LinkshareMac", linkshareMac);
        getActionInvocation().setInput("BrandFlag", brandFlag);
        getActionInvocation().setInput("BrandModel", brandModel);
        getActionInvocation().setInput("BrandVersion", brandVersion);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
