/*
 * Reads and writes 32-bit ints as four little-endian bytes and widens an int as unsigned;
 * writeInt(b, 0, 0x20189618) stores 18 96 18 20, which readInt reads back.
 */
package com.zentalia.util;

public class ByteUtils {
    public static int readInt(byte[] bytes, int start) {
        int sum = bytes[start] & 0x000000ff;
        sum += ((bytes[start + 1] << 8) & 0x0000ff00);
        sum += ((bytes[start + 2] << 16) & 0x00ff0000);
        sum += ((bytes[start + 3] << 24) & 0xff000000);
        return sum;
    }


    public static void writeInt(byte[] bytes, int start, int data) {
        bytes[start] = (byte) (data & 0xff);
        bytes[start + 1] = (byte) ((data & 0xff00) >> 8);
        bytes[start + 2] = (byte) ((data & 0xff0000) >> 16);
        bytes[start + 3] = (byte) ((data & 0xff000000) >> 24);
    }

    /**
     * For example, -1 becomes 4294967295.
     */
    public static long toUnsignedLong(int value) {
        return value & 0xffffffffL;
    }
}
