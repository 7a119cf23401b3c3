/*
 * Adds two email-check names, both of which call isEmailAddress, on top of the inherited
 * StringUtils2 helpers.
 */
package com.galsaza.utils;

/**
 * The string helpers of {@link StringUtils2}, under the name the dialogs and account pages use.
 */
public class StringUtils extends StringUtils2 {

    public static boolean isEmail(String str) {
        return isEmailAddress(str);
    }

    public static boolean isValidEmail(String str) {
        return isEmailAddress(str);
    }
}
