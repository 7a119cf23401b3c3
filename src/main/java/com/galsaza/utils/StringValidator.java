/*
 * Checks a keyword's UTF-8 byte length against MAX_KEYWORD_BYTES, and a password's length and
 * character range.
 */
package com.galsaza.utils;

/**
 * Input checks for search keywords and device passwords.
 */
public class StringValidator {
    /**
     * Longest search keyword, in UTF-8 bytes.
     */
    public static final int MAX_KEYWORD_BYTES = 64;

    public static boolean isLengthValid(String str) {
        if (str == null) {
            return false;
        }
        try {
            // This counts bytes, not characters: 22 characters of three bytes each make 66 bytes
            // and fail, while an empty string passes.
            return str.getBytes("UTF-8").length <= MAX_KEYWORD_BYTES;
        } catch (java.io.UnsupportedEncodingException e) {
            return str.length() <= MAX_KEYWORD_BYTES;
        }
    }

    /**
     * A WPA passphrase: 8 to 63 printable ASCII characters.
     */
    public static boolean isPasswordValid(String str) {
        if (str == null || str.length() < 8 || str.length() > 63) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // 0x20 to 0x7e runs from space to tilde, so spaces are allowed and any non-ASCII
            // character fails.
            if (c < 0x20 || c > 0x7e) {
                return false;
            }
        }
        return true;
    }
}
