/*
 * Pairs one cling DIDL object with its service and a flag that says whether it is a container or
 * an item. Equality and hashing use only the object's id, so two entries with the same id are
 * equal whatever their service or kind. A super-level entry shows a fixed label in toString.
 */
package com.galsaza.model;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * Wraps a DIDL container or item together with the service it belongs to.
 *
 */

public class DidlEntry {
    /**
     * Set only through setContainer. The constructors store a container in didlObject instead, and
     * asContainer reads from there.
     */
    private Container container;
    private DIDLObject didlObject;
    private Service service;
    private String title;
    private Boolean containerFlag;
    /**
     * The item constructor always forces this to false.
     */
    private Boolean superLevel = false;

    public DidlEntry(Container container, Service service, Boolean superLevel) {
        this.service = service;
        this.didlObject = container;
        // title holds the DIDL id, not the display title; toString reads getTitle from the object
        // instead.
        this.title = container.getId();
        this.containerFlag = true;
        this.superLevel = superLevel;
    }

    public DidlEntry(Item item, Service service) {
        this.service = service;
        this.didlObject = item;
        this.title = item.getId();
        this.containerFlag = false;
        this.superLevel = false;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public Container asContainer() {
        Container rt = null;
        if (this.containerFlag) {
            // The cast matches because containerFlag is true only when the container constructor
            // stored a Container. For items this returns null.
            rt = (Container) didlObject;
        }
        return rt;
    }

    public Item asItem() {
        Item rt = null;
        if (this.containerFlag) {
            rt = null;
        } else {
            rt = (Item) didlObject;
        }
        return rt;
    }

    public Service getService() {
        return service;
    }

    public Boolean isContainer() {
        return containerFlag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DidlEntry that = (DidlEntry) o;

        if (!title.equals(that.title))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }

    @Override
    public String toString() {
        String result;
        if (superLevel) {
            result = "Super Level";
        } else if (containerFlag) {
            // Containers are shown with a leading space, items with the bare title.
            result = " " + didlObject.getTitle();
        } else {
            result = didlObject.getTitle();
        }
        return result;
    }
}
