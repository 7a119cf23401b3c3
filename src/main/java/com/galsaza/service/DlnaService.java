/*
 * Declares the two account requests a speaker's service answers, each naming a source and replying
 * through a ResponseCallback.
 */
package com.galsaza.service;

import com.galsaza.service.callback.ResponseCallback;

/** A speaker's service as the TuneIn account code sees it; DeviceService is the one there is. */
public abstract class DlnaService {
    public abstract void requestUserInfo(String source, ResponseCallback callback);

    public abstract void requestLogout(String source, ResponseCallback callback);
}
