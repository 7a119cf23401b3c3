/*
 * Name of the private preferences file ToolUtils uses for token and settings.
 */
package com.zentalia.amazonmusic_library.utils;

public class PrimeTag {
    public static final String PRIME_TAG="PRIME_MUSIC";
}
