/*
 * Holds one pager page: the id and name it is listed under, the fragment class the adapter builds
 * it from, and the last fragment that was built.
 */
package com.galsaza.view.pagesmsccontent;

import androidx.fragment.app.Fragment;

/**
 * One page of an indicator activity: its position, its name and the fragment class shown there.
 */
public class TabInfo {
    public int id;
    public String name;
    public Class<? extends Fragment> fragmentClass;
    /**
     * Null until the adapter creates the page.
     */
    public Fragment fragment;

    public TabInfo(int id, String name, Class<? extends Fragment> fragmentClass) {
        this.id = id;
        this.name = name;
        this.fragmentClass = fragmentClass;
    }
}
