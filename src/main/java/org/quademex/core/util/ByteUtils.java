/*
 * Big-endian conversion between byte arrays and primitives: numbers are read by toNumber and
 * written by toBytes, while float and double go through their raw IEEE bit patterns.
 */
package org.quademex.core.util;

/**
 * 字节数组与基本类型的转换, 按大端字节序
 */
public abstract class ByteUtils {

    public static int toInt(byte[] bytes) {
        // The cast keeps the low 32 bits, so {0x80, 0, 0, 0} gives Integer.MIN_VALUE.
        return (int) toNumber(bytes, 0, 4);
    }

    public static short toShort(byte[] bytes) {
        return toShort(bytes, 0);
    }

    public static short toShort(byte[] bytes, int offset) {
        return (short) toNumber(bytes, offset, 2);
    }

    /**
     * Reads up to the first 8 bytes, so a 6-byte MAC address gives its 48-bit value.
     */
    public static long toLong(byte[] bytes) {
        return toNumber(bytes, 0, 8);
    }

    public static double toDouble(byte[] bytes) {
        return Double.longBitsToDouble(toLong(bytes));
    }

    public static float toFloat(byte[] bytes) {
        return Float.intBitsToFloat(toInt(bytes));
    }

    public static boolean toBoolean(byte[] bytes) {
        // Only the first byte counts; an empty array throws ArrayIndexOutOfBoundsException.
        return bytes[0] != 0;
    }

    public static char toChar(byte[] bytes) {
        return (char) toShort(bytes);
    }

    public static byte[] getBytes(int value) {
        return toBytes(value, 4);
    }

    public static byte[] getBytes(short value) {
        return toBytes(value, 2);
    }

    public static byte[] getBytes(long value) {
        return toBytes(value, 8);
    }

    public static byte[] getBytes(float value) {
        return getBytes(Float.floatToIntBits(value));
    }

    public static byte[] getBytes(double value) {
        return getBytes(Double.doubleToLongBits(value));
    }

    public static byte[] getBytes(char value) {
        return toBytes(value, 2);
    }

    public static byte[] getBytes(boolean value) {
        return new byte[]{(byte) (value ? 1 : 0)};
    }

    private static long toNumber(byte[] bytes, int offset, int length) {
        long value = 0;
        // A shorter array reads fewer bytes without padding, so {0x01, 0x02} gives 0x0102 = 258
        // even through toInt.
        int end = Math.min(bytes.length, offset + length);
        for (int i = offset; i < end; i++) {
            // The mask stops sign extension: byte 0xFF is -1, and ORing it unmasked would set
            // every high bit.
            value = value << 8 | (bytes[i] & 0xFF);
        }
        return value;
    }

    private static byte[] toBytes(long value, int length) {
        byte[] bytes = new byte[length];
        for (int i = length - 1; i >= 0; i--) {
            // The cast keeps the low 8 bits; filling from the end makes the first byte the most
            // significant.
            bytes[i] = (byte) value;
            value >>= 8;
        }
        return bytes;
    }
}
