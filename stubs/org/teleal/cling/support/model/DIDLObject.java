/* Stand-in for Cling's DIDLObject, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

/** An entry of a DIDL-Lite document: id, parent, title, creator, class, resources and properties. */
public abstract class DIDLObject {
    protected String id;
    protected String parentID;
    protected String title;
    protected String creator;
    protected Class clazz;
    protected final List<Res> resources = new ArrayList<Res>();
    protected final List<Property> properties = new ArrayList<Property>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setClazz(Class clazz) {
        this.clazz = clazz;
    }

    public List<Res> getResources() {
        return resources;
    }

    public List<Property> getProperties() {
        return properties;
    }

    /** The first value of the property of that name (without namespace prefix), or null. */
    public Object getFirstPropertyValue(String name) {
        // Looked up here by name, ignoring case; Cling's DIDLObject takes a Property subclass,
        // such as DIDLObject.Property.UPNP.ALBUM_ART_URI.class, and matches by class.
        for (Property p : properties) {
            if (p.getDescriptorName().equalsIgnoreCase(name)) {
                return p.getValue();
            }
        }
        return null;
    }

    /**
     * A named value such as upnp:albumArtURI; getDescriptorName() gives the name without its
     * prefix.
     */
    public static class Property {
        private final String name;
        private final Object value;

        public Property(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public Object getValue() {
            return value;
        }

        public String getDescriptorName() {
            return name;
        }
    }

    /** A UPnP class such as object.item.audioItem.musicTrack. */
    public static class Class {
        private final String value;
        private final String friendlyName;

        public Class(String value, String friendlyName) {
            this.value = value;
            this.friendlyName = friendlyName;
        }

        public String getValue() {
            return value;
        }

        public String getFriendlyName() {
            return friendlyName;
        }
    }
}
