/* Stand-in for Cling's Container, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.model.container;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.Item;

/** A DIDL container: its child count, search classes, child containers and items. */
public class Container extends DIDLObject {
    private Integer childCount;
    private final List<DIDLObject.Class> searchClasses = new ArrayList<DIDLObject.Class>();
    private final List<Container> containers = new ArrayList<Container>();
    private final List<Item> items = new ArrayList<Item>();

    /** The child count the server gave, or 0. */
    public int getChildCount() {
        // A missing count gives 0 in this stub, unlike Cling, whose getChildCount returns the
        // Integer as stored, null included.
        return childCount == null ? 0 : childCount;
    }

    public void setChildCount(Integer childCount) {
        this.childCount = childCount;
    }

    public List<DIDLObject.Class> getSearchClasses() {
        return searchClasses;
    }

    public List<Container> getContainers() {
        return containers;
    }

    public List<Item> getItems() {
        return items;
    }
}
