/* Stand-in for Cling's ActionInvocation, the members this app calls. Not the Cling library. */
package org.teleal.cling.model.action;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Action;

/** One call of an action: its input values in order, then its output values or its failure. */
public class ActionInvocation {
    private final Action action;
    private final Map<String, Object> input = new LinkedHashMap<String, Object>();
    private final Map<String, ActionArgumentValue> output = new LinkedHashMap<String, ActionArgumentValue>();
    private ActionException failure;

    public ActionInvocation(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    /** Sets an input argument; the value is sent in its string form. */
    public void setInput(String name, Object value) {
        // Cling rejects an unknown argument name or a value its datatype can't take; this stub
        // stores any name and value.
        input.put(name, value);
    }

    public Map<String, Object> getInputMap() {
        return input;
    }

    /** The output values by argument name. */
    public Map<String, ActionArgumentValue> getOutputMap() {
        return output;
    }

    public ActionArgumentValue getOutput(String name) {
        return output.get(name);
    }

    public void setOutput(String name, String value) {
        output.put(name, new ActionArgumentValue(name, value));
    }

    public void setFailure(ActionException failure) {
        this.failure = failure;
    }

    public ActionException getFailure() {
        return failure;
    }
}
