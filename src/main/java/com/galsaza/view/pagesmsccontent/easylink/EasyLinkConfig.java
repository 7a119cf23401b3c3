package com.galsaza.view.pagesmsccontent.easylink;

/** Limits of the EasyLink set-up. */
public class EasyLinkConfig {
    /** How long the network name and password are sent before the set-up counts as failed, in ms. */
    public static final long MAX_DURATION = 90 * 1000;
}
