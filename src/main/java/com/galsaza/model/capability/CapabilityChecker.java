/*
 * Answers capability questions on a device's CapabilityBits and turns a reported medium name into
 * a play-mode number. The mask methods differ only in which mask they read: capability, language
 * and feature checks read mask 0, play-mode support reads mask 1, and sources read mask 2.
 * parseNumber turns status strings into the longs CapabilityBits holds, and getMediumType gives
 * the play-mode numbers DlnaMedium stores.
 */
package com.galsaza.model.capability;

/**
 * Reads capability bits and play media. Bits count from 0 at the lowest bit. Play-mode numbers are
 * those the menu shows: line-in 1, Bluetooth 2, USB 3, optical 4, RCA 5, coaxial 6, radio 7,
 * line-in 2 8, XLR 9, HDMI 10, CD 11, USB disk 9999, TF card 9998; any other medium is cloud play, 0.
 */
public class CapabilityChecker {
    public static final int CLOUD_PLAY = 0;

    /** Bit of the first mask (capability). */
    public static boolean hasCapability(CapabilityBits bits, int index) {
        return bits.isSet(0, index);
    }

    /**
     * isBitSet and supportsFeature are aliases of hasCapability.
     */
    public static boolean isBitSet(CapabilityBits bits, int index) {
        return bits.isSet(0, index);
    }

    public static boolean supportsFeature(CapabilityBits bits, int index) {
        return bits.isSet(0, index);
    }

    /** Bit of the language mask. */
    public static boolean isLanguageBitSet(CapabilityBits bits, int index) {
        return bits.isSet(0, index);
    }

    /** Bit of the play-mode support mask (plm_support). */
    public static boolean isSupported(CapabilityBits bits, int index) {
        return bits.isSet(1, index);
    }

    /** Bit of the streams mask: whether a music source is offered. */
    public static boolean supportsSource(CapabilityBits bits, int index) {
        return bits.isSet(2, index);
    }

    /** Reads a decimal or "0x" hexadecimal mask; 0 when it can't be read. */
    public static long parseNumber(String value) {
        if (value == null) {
            return 0;
        }
        String v = value.trim();
        // parseUnsignedLong lets a hex mask use all 64 bits: "0x10" gives 16 (bit 4), and
        // "0xFFFFFFFFFFFFFFFF" gives -1 with every bit set. Decimal input goes through parseLong,
        // so an empty or malformed string lands in the catch and yields 0.
        try {
            if (v.startsWith("0x") || v.startsWith("0X")) {
                return Long.parseUnsignedLong(v.substring(2), 16);
            }
            return Long.parseLong(v);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** The play-mode number of a medium such as "BLUETOOTH"; CLOUD_PLAY for network media. */
    public static int getMediumType(String medium) {
        if (medium == null) {
            return CLOUD_PLAY;
        }
        // The name is trimmed and upper-cased, so " bluetooth " matches and gives 2. Several
        // spellings share one number.
        switch (medium.trim().toUpperCase()) {
            case "LINE-IN": return 1;
            case "BLUETOOTH": return 2;
            case "USB": case "EXTERNAL_USB": return 3;
            case "OPTICAL": return 4;
            case "RCA": return 5;
            case "COAXIAL": case "CO-AXIAL": case "CO_AXIAL": return 6;
            case "RADIO": case "FM": return 7;
            case "LINE-IN2": case "SECORD_LINEIN": return 8;
            case "XLR": return 9;
            case "HDMI": return 10;
            case "CD": return 11;
            case "UDISK": case "SONGLIST-LOCAL": return 9999;
            case "TFCARD": case "SONGLIST-LOCAL_TF": return 9998;
            default: return CLOUD_PLAY;
        }
    }

    /**
     * Alias of getMediumType.
     */
    public static int parseMedium(String medium) {
        return getMediumType(medium);
    }
}
