/* Stand-in for Cling's Action, the members this app calls. Not the Cling library. */
package org.teleal.cling.model.meta;

/** A named action of a service. */
public class Action {
    private final String name;
    private final Service service;

    public Action(String name, Service service) {
        this.name = name;
        this.service = service;
    }

    public String getName() {
        return name;
    }

    public Service getService() {
        return service;
    }
}
