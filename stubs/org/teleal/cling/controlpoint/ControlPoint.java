/* Stand-in for Cling's ControlPoint, the members this app calls. Not the Cling library. */
package org.teleal.cling.controlpoint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.teleal.cling.model.message.header.STAllHeader;
import org.teleal.cling.transport.RouterImpl;

/** Runs action callbacks and subscriptions on a pool, and sends searches. */
public class ControlPoint {
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "upnp-action");
        t.setDaemon(true);
        return t;
    });
    private final RouterImpl router;

    public ControlPoint(RouterImpl router) {
        this.router = router;
    }

    /**
     * In Cling, execute(ActionCallback) returns a Future; here it returns nothing.
     */
    public void execute(ActionCallback callback) {
        executor.execute(callback);
    }

    public void execute(SubscriptionCallback callback) {
        executor.execute(callback);
    }

    /** Sends an M-SEARCH for the target. */
    public void search(STAllHeader searchTarget) {
        router.search(searchTarget.toString());
    }

    public void shutdown() {
        executor.shutdownNow();
    }
}
