package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

/**
 * Sends BrowseSpotifyList with no arguments. The instanceId given to the constructor is ignored.
 */
public abstract class BrowseSpotifyListCallback extends a {

    public BrowseSpotifyListCallback(Service service) {
        this(new w(0), service);
    }

    public BrowseSpotifyListCallback(w instanceId, Service service) {
        super(new c(service.a("BrowseSpotifyList")));
    }
}
