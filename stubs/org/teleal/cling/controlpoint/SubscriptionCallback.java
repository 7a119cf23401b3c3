/* Stand-in for Cling's SubscriptionCallback, the members this app calls. Not the Cling library. */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.meta.Service;

/** A subscription to a service's events; the control point runs it. */
public abstract class SubscriptionCallback implements Runnable {
    protected final Service service;

    /**
     * Unlike Cling's, this class subscribes to nothing; subclasses supply run().
     */
    protected SubscriptionCallback(Service service) {
        this.service = service;
    }
}
