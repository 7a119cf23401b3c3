/* Stand-in for Cling's UpnpServiceImpl, the members this app calls. Not the Cling library. */
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.RouterImpl;

/** Builds the registry, the SSDP router and the control point, and opens the router. */
public class UpnpServiceImpl implements UpnpService {
    private final Registry registry = new Registry();
    private final RouterImpl router = new RouterImpl(registry);
    private final ControlPoint controlPoint = new ControlPoint(router);

    public UpnpServiceImpl() {
        router.enable();
    }

    @Override
    public Registry getRegistry() {
        return registry;
    }

    @Override
    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    @Override
    public RouterImpl getRouter() {
        return router;
    }

    @Override
    public void shutdown() {
        // Cling's shutdown also stops the registry and the configuration; this stub stops only
        // these two.
        controlPoint.shutdown();
        router.shutdown();
    }
}
