/*
 * Sign-in gate kept as a lazily created singleton; it always reports no one signed in, so callers
 * never receive a main page from it.
 */
package com.galsaza.thirdparty;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the Xiaodu (Baidu) account sign-in, a sign-in service that is not part of this
 * project: no one is ever signed in, so its pages are never opened.
 */
public class XiaoduManager {
    private static XiaoduManager instance;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized XiaoduManager getInstance() {
        if (instance == null) {
            instance = new XiaoduManager();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return false;
    }

    /** The signed-in main page; there is none while no one is signed in. */
    public Fragment getMainFragment() {
        return null;
    }
}
