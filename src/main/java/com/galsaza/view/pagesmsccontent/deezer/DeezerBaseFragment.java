/*
 * Deezer page base whose isFeatureEnabled always returns true for every subclass.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import com.galsaza.view.pagesmsccontent.PresetFragment;

/**
 * Base of every Deezer page.
 */
public class DeezerBaseFragment extends PresetFragment {

    @Override
    public boolean isFeatureEnabled() {
        return true;
    }
}
