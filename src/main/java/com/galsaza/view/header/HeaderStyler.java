/*
 * A one-method contract that a page's code implements to style its header.
 */
package com.galsaza.view.header;

import android.view.View;

/**
 * Styles a page's header view (its background, back and more buttons and title).
 */
public interface HeaderStyler {
    void applyStyle(View header);
}
