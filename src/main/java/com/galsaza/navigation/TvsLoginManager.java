/*
 * Lazily created singleton; getInstance is synchronized so two threads cannot each build an
 * instance. All three sign-in entry points end in refuse, and only the Callback overload reports
 * back, with an Exception carrying the same text as the toast.
 */
package com.galsaza.navigation;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

/**
 * Stand-in for the Tencent TVS voice sign-in, a sign-in service that is not part of this
 * project: every sign-in is refused (a toast says so, the callback hears of the failure), and it
 * shows no pages of its own.
 */
public class TvsLoginManager {
    private static TvsLoginManager instance;

    /** Hears how a sign-in ended. */
    public interface Callback {
        /**
         * Both methods have empty defaults, so a caller can implement only the one it needs.
         */
        default void onSuccess() {
        }

        default void onFailure(Exception error) {
        }
    }

    private TvsLoginManager() {
    }

    public static synchronized TvsLoginManager getInstance() {
        if (instance == null) {
            instance = new TvsLoginManager();
        }
        return instance;
    }

    /**
     * Takes the Application but keeps nothing, so calling it has no effect.
     */
    public void init(Application app) {
    }

    /** Signs the device in to TVS during set-up; refused. */
    public void startLogin(Activity activity, DeviceItem device) {
        refuse(activity);
    }

    public void login(Activity activity, DeviceItem device) {
        refuse(activity);
    }

    public void login(Activity activity, Callback callback) {
        refuse(activity);
        // A null callback is allowed; the toast has already been shown either way.
        if (callback != null) {
            callback.onFailure(new Exception("TVS sign-in is not available"));
        }
    }

    /** Whether the fragment is one of the sign-in's own pages: it has none. */
    public boolean handlesFragment(Fragment fragment) {
        return false;
    }

    private void refuse(Activity activity) {
        WAApplication.instance.showToast(activity, true, "TVS sign-in is not available");
    }
}
