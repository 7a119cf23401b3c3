package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;

/**
 * Sends GetUserInfo for the given AccountSource; subclasses read the response.
 */
public abstract class GetUserInfoCallback extends a {

    public GetUserInfoCallback(c actionInvocation) {
        super(actionInvocation);
    }

    public GetUserInfoCallback(Service service, String AccountSource) {
        this(new c(service.a("GetUserInfo")));
        a().a("AccountSource", AccountSource);
    }
}
