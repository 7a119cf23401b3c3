package com.galsaza.view.pagesmsccenter;

/**
 * The now-playing view used when the app config asks for the local one; it shows the same
 * controls as GenericPlayFragment.
 */
public class LocalPlayFragment extends GenericPlayFragment {
}
