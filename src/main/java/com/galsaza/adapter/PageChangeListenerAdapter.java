package com.galsaza.adapter;

/**
 * A page listener with every callback empty; the name its callers use for
 * {@link SimplePageChangeListener}.
 */
public class PageChangeListenerAdapter extends SimplePageChangeListener {
}
