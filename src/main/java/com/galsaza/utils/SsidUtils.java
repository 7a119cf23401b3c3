/*
 * Converts SSIDs between text and hex of their UTF-8 bytes. decodeSsid decodes only strings that
 * pass isHex, normalize then strips Android's surrounding quotes, and formatSsid also blanks
 * Android's unknown-SSID marker. toHex and bytesToHex go the other way.
 */
package com.galsaza.utils;

import java.nio.charset.StandardCharsets;

/**
 * Helpers for network names. The speaker reports SSIDs (scan lists, essid) as hex of their UTF-8
 * bytes; these turn them back into text and plain text into hex.
 */
public class SsidUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Lowercase hex of the bytes. */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Shifting a negative byte sign-extends it, so the mask keeps only four bits; byte
            // 0xE4 gives 'e' then '4'.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    /** Same as {@link #toHex(byte[])}. */
    public static String bytesToHex(byte[] bytes) {
        return toHex(bytes);
    }

    /** True when the text is a non-empty, even-length run of hex digits. */
    public static boolean isHex(String s) {
        // Any even-length run of hex digits passes, such as "cafe", so a plain name made only of
        // such digits is treated as hex afterwards.
        if (s == null || s.length() == 0 || s.length() % 2 != 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            // Character.digit accepts both letter cases, so "4A" passes too.
            if (Character.digit(s.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    /** The bytes a hex string stands for; text that is not hex gives its own bytes. */
    public static byte[] decodeToBytes(String s) {
        if (s == null) {
            return new byte[0];
        }
        if (!isHex(s)) {
            // getBytes uses the platform default charset.
            return s.getBytes();
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Two digits make one byte, high digit first: "4869" gives 0x48 and 0x69.
            out[i] = (byte) ((Character.digit(s.charAt(i * 2), 16) << 4) | Character.digit(s.charAt(i * 2 + 1), 16));
        }
        return out;
    }

    /** A hex-encoded SSID as text; other text is returned as it is, null as "". */
    public static String decodeSsid(String s) {
        if (s == null) {
            return "";
        }
        if (!isHex(s)) {
            return s;
        }
        // Bytes that are not valid UTF-8 become replacement characters. Example: "4869" gives
        // "Hi".
        return new String(decodeToBytes(s), StandardCharsets.UTF_8);
    }

    /** The decoded SSID without the quotes Android puts around it. */
    public static String normalize(String s) {
        // Decoding runs first. A quoted "\"4869\"" fails isHex because of its quotes, is returned
        // as it is, and then becomes 4869 once the quotes are stripped.
        return stripQuotes(decodeSsid(s));
    }

    /** The SSID as shown to the user: decoded, unquoted, and "" for Android's unknown SSID. */
    public static String formatSsid(String s) {
        String ssid = normalize(s);
        // "<unknown ssid>" is the text WifiManager reports when the SSID is not known.
        return "<unknown ssid>".equals(ssid) ? "" : ssid;
    }

    /** The shown name of a scanned access point, or null without one. */
    public static String getSsid(com.galsaza.model.ApScanItem item) {
        return item == null ? null : formatSsid(item.ssid);
    }

    /** True for a non-empty run of decimal digits. */
    public static boolean isNumeric(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    static String stripQuotes(String s) {
        // Requiring at least two characters stops a lone quote from counting as both the opening
        // and the closing quote.
        if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }
}
