/*
 * Declares the pager-page hooks as empty methods, so subclasses override only the ones they need.
 */
package com.galsaza.view.pagesmsccontent;

import androidx.fragment.app.Fragment;

/**
 * Base of the pager's page fragments: onCreateView runs the view hooks in order (getListView finds
 * the views, getGridView binds their listeners, refreshTheme paints them), and onPageShown is
 * called when the page comes into view.
 */
public abstract class BaseFragment2 extends Fragment {

    public void getListView() {
    }

    public void getGridView() {
    }

    public void refreshTheme() {
    }

    /**
     * Empty by default; override it to refresh data when the page is swiped into view.
     */
    public void onPageShown() {
    }
}
