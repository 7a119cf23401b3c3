/* Stand-in for Cling's UpnpService, the members this app calls. Not the Cling library. */
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

/** The UPnP stack: registry, control point and router. */
public interface UpnpService {
    Registry getRegistry();

    ControlPoint getControlPoint();

    Router getRouter();

    void shutdown();
}
