/*
 * Returns the default locale as a BCP 47 tag through Locale.toLanguageTag.
 */
package com.galsaza.utils;

import java.util.Locale;

/**
 * The phone's language as an HTTP Accept-Language tag, e.g. "en-US".
 */
public class LocaleResolver {

    public static String getLocaleTag() {
        return Locale.getDefault().toLanguageTag();
    }
}
