/*
 * Holds one mutable, process-wide setting that the address builders in RhapsodyUrls read at call
 * time and append to catalog requests.
 */
package com.galsaza.action.rhapsody;

/**
 * Napster settings chosen by the entry the user opened: the catalog parameter added to catalog
 * requests ("" for Napster, "&catalog=DE_ALDI_BOLT" for Aldi Life).
 */
public class RhapsodyConfig {
    public static String catalogParam = "";
}
