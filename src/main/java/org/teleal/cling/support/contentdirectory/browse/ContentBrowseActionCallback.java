/*
 * Passes each onChildrenLoaded call unchanged to onPageLoaded, so a subclass only has to implement
 * onPageLoaded. The constructor hands index, count and container straight to DidlBrowseCallback.
 */
package org.teleal.cling.support.contentdirectory.browse;

import com.galsaza.model.DidlEntry;

import java.util.ArrayList;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.container.Container;

/** A paged browse of a container that hands its entries to onPageLoaded(ArrayList). */
public abstract class ContentBrowseActionCallback extends DidlBrowseCallback {

    public ContentBrowseActionCallback(Service service, int index, int count, Container container) {
        super(service, index, count, container);
    }

    public abstract void onPageLoaded(ArrayList<DidlEntry> entries);

    @Override
    public void onChildrenLoaded(ArrayList<DidlEntry> entries) {
        onPageLoaded(entries);
    }
}
