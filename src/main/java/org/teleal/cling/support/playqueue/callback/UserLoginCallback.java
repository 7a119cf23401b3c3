/*
 * Builds a UserLogin invocation from an account source, a user name, a password, a code and a
 * proxy string. Subclasses supply success and failure.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class UserLoginCallback extends ActionCallback {

    public UserLoginCallback(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    public UserLoginCallback(Service service, String AccountSource, String Username, String PassWord, String code,
            String proxy) {
        this(new ActionInvocation(service.getAction("UserLogin")));
        // The Java parameter Username maps to the UserName argument; each string is passed through
        // unchanged.
        getActionInvocation().setInput("AccountSource", AccountSource);
        getActionInvocation().setInput("UserName", Username);
        getActionInvocation().setInput("PassWord", PassWord);
        // SavePass is always 0 from this constructor; a caller who needs another value has to
        // build the invocation and use the first constructor.
        getActionInvocation().setInput("SavePass", new UnsignedIntegerFourBytes(0));
        getActionInvocation().setInput("Code", code);
        getActionInvocation().setInput("Proxy", proxy);
    }
}
