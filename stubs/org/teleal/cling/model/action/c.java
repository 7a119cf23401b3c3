/* Stand-in for Cling's ActionInvocation, the members this app calls. Not the Cling library. */
package org.teleal.cling.model.action;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Action;

/** One call of an action: its input values in order, then its output values or its failure. */
public class c {
    private final Action action;
    private final Map<String, Object> input = new LinkedHashMap<String, Object>();
    private final Map<String, ActionArgumentValue> output = new LinkedHashMap<String, ActionArgumentValue>();
    private ActionException failure;

    public c(Action action) {
        this.action = action;
    }

    public Action a() {
        return action;
    }

    /** Sets an input argument; the value is sent in its string form. */
    public void a(String name, Object value) {
        input.put(name, value);
    }

    public Map<String, Object> c() {
        return input;
    }

    /** The output values by argument name. */
    public Map<String, ActionArgumentValue> b() {
        return output;
    }

    public ActionArgumentValue b(String name) {
        return output.get(name);
    }

    public void b(String name, String value) {
        output.put(name, new ActionArgumentValue(name, value));
    }

    public void a(ActionException failure) {
        this.failure = failure;
    }

    public ActionException d() {
        return failure;
    }
}
