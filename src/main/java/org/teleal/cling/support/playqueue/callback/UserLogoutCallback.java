/*
 * Builds a UserLogout invocation for one account source. Subclasses handle the outcome, and the
 * first constructor takes a prepared invocation.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class UserLogoutCallback extends ActionCallback {

    public UserLogoutCallback(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    public UserLogoutCallback(Service service, String AccountSource) {
        this(new ActionInvocation(service.getAction("UserLogout")));
        // AccountSource is the only input.
        getActionInvocation().setInput("AccountSource", AccountSource);
    }
}
