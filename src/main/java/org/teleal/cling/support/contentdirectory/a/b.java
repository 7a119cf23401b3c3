package org.teleal.cling.support.contentdirectory.a;

import com.galsaza.model.DidlEntry;

import java.util.ArrayList;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.contentdirectory.browse.DidlBrowseCallback;
import org.teleal.cling.support.model.container.Container;

/** A paged browse of a container that hands its entries to a(ArrayList). */
public abstract class b extends DidlBrowseCallback {

    public b(Service service, int index, int count, Container container) {
        super(service, index, count, container);
    }

    public abstract void a(ArrayList<DidlEntry> entries);

    @Override
    public void onChildrenLoaded(ArrayList<DidlEntry> entries) {
        a(entries);
    }
}
