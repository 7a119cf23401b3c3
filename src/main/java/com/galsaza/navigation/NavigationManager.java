/*
 * Provides a single shared navigation object whose every method is a no-op in this code. The
 * lifecycle hooks do nothing, the boolean queries return false and each Fragment getter returns
 * null, so callers must cope with null fragments. The only state is the DlnaStatusListener kept by
 * setListener, which this class never reads, and the listener interface declares no methods.
 */
package com.galsaza.navigation;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;

public class NavigationManager {
    private static NavigationManager instance;
    DlnaStatusListener listener;

    private NavigationManager() {

    }

    /**
     * Creates the instance on the first call; the private constructor leaves this as the only way
     * to obtain one.
     */
    public static NavigationManager getInstance() {
        if (instance == null)
            instance = new NavigationManager();
        return instance;
    }

    public void init(Application app) {

    }

    public void release(Application app) {

    }

    public void attachActivity(Activity act) {

    }

    public void setListener(DlnaStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Always false, so no navigation is ever reported as pending.
     */
    public boolean hasPendingNavigation() {
        return false;
    }

    public Fragment getDefaultFragment() {
        return null;
    }

    public void reset() {

    }

    public boolean handlesFragment(Fragment fragment) {
        return false;
    }

    public boolean canHandleFragmentAlt(Fragment fragment) {
        return false;
    }

    public Fragment getLoginReadyFragment() {
        return null;
    }

    public Fragment getLoginSuccessFragment() {
        return null;
    }

    public Fragment getDirectSelectModeFragment() {
        return null;
    }

    public Fragment getDirectReadyFragment() {
        return null;
    }

    public Fragment getDirectDeviceListFragment() {
        return null;
    }

    public Fragment getDirectChooseNetworkFragment() {
        return null;
    }

    public Fragment getDirectConfigurationFragment() {
        return null;
    }

    public Fragment getDirectSuccessFragment() {
        return null;
    }

    public Fragment getDirectFailedFragment() {
        return null;
    }

    public Fragment getDuerosPlayFragment() {
        return null;
    }

    public Fragment getFragment11() {
        return null;
    }

    public interface DlnaStatusListener {

    }
}
