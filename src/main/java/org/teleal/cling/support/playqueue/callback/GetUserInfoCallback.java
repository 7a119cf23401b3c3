/*
 * Builds a GetUserInfo invocation keyed by account source and leaves the result handling to
 * subclasses. The first constructor accepts an invocation built elsewhere.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class GetUserInfoCallback extends ActionCallback {

    public GetUserInfoCallback(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    public GetUserInfoCallback(Service service, String AccountSource) {
        this(new ActionInvocation(service.getAction("GetUserInfo")));
        // AccountSource is the only input set.
        getActionInvocation().setInput("AccountSource", AccountSource);
    }
}
