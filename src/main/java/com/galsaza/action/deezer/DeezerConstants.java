/*
 * Mutable statics shared across the app with no locking; enabled starts false.
 */
package com.galsaza.action.deezer;

/**
 * Shared Deezer values: grid spacing in pixels, and whether the running logout was asked for by
 * the user.
 */
public class DeezerConstants {
    public static int horizontalSpacing = 10;
    public static int verticalSpacing = 10;
    public static boolean enabled = false;
}
