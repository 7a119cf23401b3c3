/*
 * Keeps the Prime Music values in static fields. The final ones are fixed names for the OAuth
 * redirect parameters and the search history rows; the others are set at run time and read
 * wherever they are needed. framid stays -1 until a container is set, and FragTabUtils does
 * nothing while it is -1.
 */
package com.zentalia.amazonmusic_library.utils;

/**
 * Shared values of the Prime Music screens.
 */
public class Constants {
    /**
     * The app's registered Amazon client credentials are not part of these sources; without them
     * Amazon refuses the sign-in and the token calls.
     */
    public static String AMAZON_MUSIC_CLIENT_ID = "";
    public static String AMAZON_MUSIC_SECRET = "";

    /** query parameters of the OAuth redirect */
    public static final String STRCODE = "code";
    public static final String STRSCOPE = "scope";
    public static final String STRERROR = "error";

    /** search_type of the search history rows */
    public static final String SearchType = "PrimeMusic";

    /** query of the last search, e.g. "?keywords=abc" */
    public static String KEYWORDS = "";

    /** container the Prime screens are placed in */
    public static int framid = -1;

    /** uuid of the speaker being signed in */
    public static String DEVICEUUID = "";
}
