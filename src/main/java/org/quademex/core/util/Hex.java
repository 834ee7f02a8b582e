/*
 * Lowercase hex encoding of bytes, decoding of either case, unsigned parsing into a long, and
 * fixed-width hex output to any Appendable; every reader goes through digit, which refuses non-hex
 * characters.
 */
package org.quademex.core.util;

import java.io.IOException;

/**
 * 十六进制编码工具类
 */
public abstract class Hex {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encodeHexString(byte[] data) {
        StringBuilder buffer = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask is needed because b is signed: 0xab is -85, -85 >> 4 is -6, and -6 & 0xF is
            // 10, giving "a" first.
            buffer.append(DIGITS[(b >> 4) & 0xF]).append(DIGITS[b & 0xF]);
        }
        return buffer.toString();
    }

    /**
     * Reads digits of either case; an odd length or a non-hex character gives
     * IllegalArgumentException.
     */
    public static byte[] decodeHexString(String text) {
        // Null is refused here too, with the same message.
        if (text == null || text.length() % 2 != 0) {
            throw new IllegalArgumentException(new StringBuilder("odd number of hex digits: ").append(text).toString());
        }
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (digit(text, i * 2) << 4 | digit(text, i * 2 + 1));
        }
        return data;
    }

    /**
     * Reads the hex digits as an unsigned 64-bit value, skipping '-', so
     * "01234567-89ab-cdef" gives 0x0123456789ABCDEF.
     */
    public static long parseLong(CharSequence chars) {
        long value = 0;
        for (int i = 0; i < chars.length(); i++) {
            if (chars.charAt(i) != '-') {
                // Past 16 digits the earliest ones shift out, leaving the value of the last 16.
                value = value << 4 | digit(chars, i);
            }
        }
        return value;
    }

    public static Appendable append(Appendable out, int value) throws IOException {
        return append(out, value, 8);
    }

    public static Appendable append(Appendable out, short value) throws IOException {
        // A negative short is sign-extended to long, but only the low 4 digits print, so -1 gives
        // "ffff".
        return append(out, value, 4);
    }

    /**
     * Writes the low {@code digits} hex digits of the value, high digit first.
     */
    public static Appendable append(Appendable out, long value, int digits) throws IOException {
        for (int shift = (digits - 1) * 4; shift >= 0; shift -= 4) {
            // The shifted value is cast to int before masking; the mask keeps one digit.
            out.append(DIGITS[(int) (value >> shift) & 0xF]);
        }
        return out;
    }

    private static int digit(CharSequence chars, int index) {
        int digit = Character.digit(chars.charAt(index), 16);
        if (digit < 0) {
            throw new IllegalArgumentException(new StringBuilder("invalid hex digit at ").append(index).append(": ").append(chars).toString());
        }
        return digit;
    }
}
