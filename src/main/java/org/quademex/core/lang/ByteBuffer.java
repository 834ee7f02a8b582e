/*
 * Collects bytes into an array that grows on demand; getBuffer returns a trimmed copy, so later
 * appends do not change it.
 */
package org.quademex.core.lang;

import java.util.Arrays;

import org.quademex.core.util.ByteUtils;

/**
 * 可增长的字节缓冲
 */
public class ByteBuffer {

    private byte[] buffer;

    private int length;

    public ByteBuffer(int capacity) {
        buffer = new byte[capacity];
    }

    /**
     * Appends the 8 bytes of the value, big-endian.
     */
    public ByteBuffer append(long value) {
        return append(ByteUtils.getBytes(value));
    }

    public ByteBuffer append(byte[] bytes) {
        if (length + bytes.length > buffer.length) {
            // Doubles, or grows to the exact need when doubling is too small: capacity 4 holding 3
            // bytes plus 8 more gives max(8, 11) = 11.
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, length + bytes.length));
        }
        System.arraycopy(bytes, 0, buffer, length, bytes.length);
        length += bytes.length;
        return this;
    }

    /**
     * Exactly the bytes appended.
     */
    public byte[] getBuffer() {
        return Arrays.copyOf(buffer, length);
    }
}
