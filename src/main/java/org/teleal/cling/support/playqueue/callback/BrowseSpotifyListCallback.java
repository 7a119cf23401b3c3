/*
 * Prepares an invocation of the list-browsing action named in the constructor, with no inputs set.
 * Subclasses supply the success and failure handling.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class BrowseSpotifyListCallback extends ActionCallback {

    public BrowseSpotifyListCallback(Service service) {
        // The instance ID defaults to 0; the invocation is built from the service alone.
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public BrowseSpotifyListCallback(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service.getAction("BrowseSpotifyList")));
    }
}
