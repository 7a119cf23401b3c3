package com.galsaza.navigation;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;

public class NavigationManager {
    private static NavigationManager instance;
    DlnaStatusListener listener;

    private NavigationManager() {

    }

    public static NavigationManager getInstance() {
        if (instance == null)
            instance = new NavigationManager();
        return instance;
    }

    public void initApplication(Application app) {

    }

    public void attachApplication(Application app) {

    }

    public void attachActivity(Activity act) {

    }

    public void setListener(DlnaStatusListener listener) {
        this.listener = listener;
    }

    public boolean hasPendingNavigation() {
        return false;
    }

    public Fragment getDefaultFragment() {
        return null;
    }

    public void reset() {

    }

    public boolean canHandleFragment (Fragment fragment) {
        return false;
    }

    public boolean canHandleFragmentAlt(Fragment fragment) {
        return false;
    }

    public Fragment getFragment1() {
        return null;
    }

    public Fragment getFragment2() {
        return null;
    }

    public Fragment getFragment3() {
        return null;
    }

    public Fragment getFragment4() {
        return null;
    }

    public Fragment getFragment5() {
        return null;
    }

    public Fragment getFragment6() {
        return null;
    }

    public Fragment getFragment7() {
        return null;
    }

    public Fragment getFragment8() {
        return null;
    }

    public Fragment getFragment9() {
        return null;
    }

    public Fragment getFragment10() {
        return null;
    }

    public Fragment getFragment11() {
        return null;
    }

    public interface DlnaStatusListener {

    }
}
