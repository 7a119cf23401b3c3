package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;

/**
 * Sends UserLogout for the given AccountSource; subclasses handle the result.
 */
public abstract class UserLogoutCallback extends a {

    public UserLogoutCallback(c actionInvocation) {
        super(actionInvocation);
    }

    public UserLogoutCallback(Service service, String AccountSource) {
        this(new c(service.a("UserLogout")));
        a().a("AccountSource", AccountSource);
    }
}
