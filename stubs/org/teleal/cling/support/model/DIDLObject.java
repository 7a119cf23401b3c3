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

    public String a() {
        return id;
    }

    public void a(String id) {
        this.id = id;
    }

    public String b() {
        return parentID;
    }

    public void b(String parentID) {
        this.parentID = parentID;
    }

    public String c() {
        return title;
    }

    public void c(String title) {
        this.title = title;
    }

    public String d() {
        return creator;
    }

    public void d(String creator) {
        this.creator = creator;
    }

    public void a(Class clazz) {
        this.clazz = clazz;
    }

    public List<Res> g() {
        return resources;
    }

    public List<Property> i() {
        return properties;
    }

    /** The first value of the property of that name (without namespace prefix), or null. */
    public Object h(String name) {
        for (Property p : properties) {
            if (p.b().equalsIgnoreCase(name)) {
                return p.a();
            }
        }
        return null;
    }

    /** A named value such as upnp:albumArtURI; b() gives the name without its prefix. */
    public static class Property {
        private final String name;
        private final Object value;

        public Property(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public Object a() {
            return value;
        }

        public String b() {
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

        public String a() {
            return value;
        }

        public String b() {
            return friendlyName;
        }
    }
}
