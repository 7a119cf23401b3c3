/*
 * Turns bytes into hex text for the Bluetooth set-up and for logs.
 */
package com.zentalia.ble.util;

/**
 * Byte helpers of the Bluetooth set-up protocol.
 */
public class ByteUtils {

    /** Lowercase hex of the bytes, as the speaker reads the SSID; "" for none. */
    public static String encode(byte[] bytes) {
        String hex = ProtocolUtils.toHexString(bytes);
        // A null from toHexString becomes "", so encode never returns null.
        return hex == null ? "" : hex;
    }

    /** Logs the bytes as hex. */
    public static void dump(byte[] bytes) {
        Logger2.logInfo("ByteUtils", "dump: " + encode(bytes));
    }
}
