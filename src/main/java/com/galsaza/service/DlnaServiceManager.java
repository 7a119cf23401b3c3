/*
 * A single shared instance looks each uuid up in CallbackRegistry at every call, so it keeps no
 * map of its own.
 */
package com.galsaza.service;

/** Looks up a speaker's service by uuid; the services are those CallbackRegistry holds. */
public class DlnaServiceManager {
    private static final DlnaServiceManager instance = new DlnaServiceManager();

    public static DlnaServiceManager getInstance() {
        return instance;
    }

    public DlnaService get(String uuid) {
        return CallbackRegistry.getInstance().get(uuid);
    }
}
