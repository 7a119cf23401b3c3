/*
 * Turns a string into uppercase letters, two per input character, after scrambling each character
 * with a rolling 16-bit key seeded from xKey.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.utils;

public class TextEncoder {
    public static String encode(String srcStr, char xKey) {
        // Null or empty input yields an empty string.
        if (srcStr == null || srcStr.length() <= 0)
            return "";
        char cryptkey = xKey;
        char c1 = 52845;
        char c2 = 22719;
        char[] tmp = new char[3];

        char[] charstr = srcStr.toCharArray();
        for (int j = 0; j < srcStr.length(); j++) {
            // Each character is XORed with the key's high byte, and the key then advances from the
            // scrambled character, so each output depends on all earlier characters; the char cast
            // keeps the key within 16 bits.
            charstr[j] = (char) (srcStr.charAt(j) ^ (cryptkey >> 8));
            cryptkey = (char) (((cryptkey + charstr[j]) * c1) + c2);
        }
        StringBuffer dest = new StringBuffer();
        dest.reverse();
        // each encoded char becomes two letters in the range A-Z
        for (int j = 0; j < charstr.length; j++) {
            // A scrambled value of 100 becomes 'D' (65 + 100 / 26 = 68) and 'W' (65 + 100 % 26 =
            // 87), giving "DW".
            tmp[0] = (char) (65 + (charstr[j] / 26));
            tmp[1] = (char) (65 + (charstr[j] % 26));
            tmp[2] = 0;
            dest.append(tmp, 0, 2);
        }
        return dest.toString();
    }
}
