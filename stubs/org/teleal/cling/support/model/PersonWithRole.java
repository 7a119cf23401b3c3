/* Stand-in for Cling's PersonWithRole, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.model;

/** A person named in a DIDL entry, such as an artist, with an optional role. */
public class PersonWithRole {
    private final String name;
    private final String role;

    public PersonWithRole(String name, String role) {
        this.name = name;
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    /** The name, as Cling gives it. */
    @Override
    public String toString() {
        return name;
    }
}
