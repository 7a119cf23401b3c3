package com.galsaza.view.pagesmsccontent.qobuz;

import com.galsaza.view.pagesmsccontent.PresetFragment;

/**
 * Base of the Qobuz pages that the music menu opens (sign-in and home).
 */
public class QobuzBaseFragment extends PresetFragment {
}
