/* Stand-in for Cling's ActionArgumentValue, the members this app calls. Not the Cling library. */
package org.teleal.cling.model.action;

/** One named output value of an action invocation. */
public class ActionArgumentValue {
    private final String name;
    private final Object value;

    /**
     * Cling validates the value against the argument's datatype; here nothing is checked.
     */
    public ActionArgumentValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value.toString();
    }
}
