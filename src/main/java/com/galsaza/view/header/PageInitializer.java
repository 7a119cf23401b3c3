/*
 * A one-method contract for theming a page's freshly inflated root view.
 */
package com.galsaza.view.header;

import android.view.View;

/**
 * Styles a page's root view with the theme once it is inflated.
 */
public interface PageInitializer {
    void initPageView(View v);
}
