package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

/**
 * Sends UserLogin with the credentials, code and proxy passed by the caller.
 */
public abstract class UserLoginCallback extends a {

    public UserLoginCallback(c actionInvocation) {
        super(actionInvocation);
    }

    public UserLoginCallback(Service service, String AccountSource, String Username, String PassWord, String code,
            String proxy) {
        this(new c(service.a("UserLogin")));
        a().a("AccountSource", AccountSource);
        a().a("UserName", Username);
        a().a("PassWord", PassWord);
        // SavePass is always 0; no constructor parameter controls it.
        a().a("SavePass", new w(0));
        a().a("Code", code);
        a().a("Proxy", proxy);
    }
}
