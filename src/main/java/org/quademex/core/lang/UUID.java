package org.quademex.core.lang;

import java.io.IOException;
import java.io.Serializable;

import org.quademex.core.util.ByteUtils;
import org.quademex.core.util.HardwareUtils;
import org.quademex.core.util.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义 UUID
 */
public class UUID implements Comparable<UUID>, Serializable {
    private static final long serialVersionUID = 7123748552729460344L;
    
    private static final Logger logger = LoggerFactory.getLogger(UUID.class);
    
    /**
     * Starts with only the sign bit set, so the default clock is always negative, and the ORs
     * below keep it so.
     */
    private static long DEFAULT_CLOCK = Long.MIN_VALUE;
    
    static {
        try {
            byte[] bs = HardwareUtils.getMACAddress(); 
            DEFAULT_CLOCK |= ByteUtils.toLong(bs);
        } catch (Exception e) {
            // 获得MAC出错
            if (logger.isDebugEnabled()) {
                logger.debug("获得 MAC 出错!", e);
            }
            
            // In the fallback, the four local address bytes fill the low 32 bits.
            try {
                byte[] bs = HardwareUtils.getLocalAddress(); 
                // The long mask keeps bs[0] from sign-extending into the high word.
                DEFAULT_CLOCK |= ((bs[0] << 24) & 0xFF000000L);
                DEFAULT_CLOCK |= ((bs[1] << 16) & 0x00FF0000);
                DEFAULT_CLOCK |= ((bs[2] << 8) & 0x0000FF00);
                DEFAULT_CLOCK |= (bs[3] & 0x000000FF);
            } catch (Exception e2) {
                // 获得本机地址出错, 使用随机数
                DEFAULT_CLOCK |= (long)(Math.random() * Integer.MAX_VALUE);
            }
        }
    }
    
    private static long lastTime;

    private long time;
    
    private long clock;
    
    public UUID() {
        this(newTime(), DEFAULT_CLOCK);
    }
    
    public UUID(long time) {
        this(time, DEFAULT_CLOCK);
    }
    
    /**
     * Follows the toString layout. Chars 0-17 hold the three time groups with their dashes, 18 is
     * a dash, and 19-35 hold the clock group, a dash and 12 node digits. Shorter input throws
     * IndexOutOfBoundsException.
     */
    public UUID(CharSequence chars) {
        this(Hex.parseLong(chars.subSequence(0, 18)), Hex.parseLong(chars.subSequence(19, 36)));
    }
    
    public UUID(long time, long clock) {
        this.time = time;
        this.clock = clock;
    }
    
    public long getTime() {
        return this.time;
    }
    
    public long getClock() {
        return this.clock;
    }
    
    @Override
    public String toString() {
        return toAppendable(null).toString();
    }
    
    /**
     * Writes into the given Appendable, or into a new 36-char StringBuilder when null, and returns
     * it. An IOException from a caller's Appendable is dropped, which can leave partial output.
     */
    public Appendable toAppendable(Appendable appendable) {
        Appendable out = appendable;
        if (out == null) {
            out = new StringBuilder(36);
        }
        
        try {
            Hex.append(out, (int) (time >> 32)).append('-');
            Hex.append(out, (short) (time >> 16)).append('-');
            Hex.append(out, (short) time).append('-');
            Hex.append(out, (short) (clock >> 48)).append('-');
            Hex.append(out, clock, 12);
        } catch (IOException e) {
            // ignore 
        }
        return out;
    }

    @Override
    public int hashCode() {
        return (int) (time >> 32 ^ time ^ clock >> 32 ^ clock);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof UUID)) {
            return false;
        }
        if (compareTo((UUID) other) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Orders by time, then by clock, both as signed longs.
     */
    @Override
    public int compareTo(UUID other) {
        if (this == other) {
            return 0;
        }
        if (this.time > other.time) {
            return 1;
        }
        if (this.time < other.time) {
            return -1;
        }
        
        if (this.clock > other.clock) {
            return 1;
        }
        if (this.clock < other.clock) {
            return -1;
        }
        return 0;
    }
    
    /**
     * 新时间戳(方案参考GUID v1)
     */
    public static synchronized long newTime() {
        // Multiplying milliseconds by 10000 gives 100 ns units, and the constant moves the count
        // to the Gregorian epoch used by version 1 UUIDs. A call in the same millisecond as the
        // last one takes the next unit, so no two calls get the same time.
        long ticks = Math.max(System.currentTimeMillis() * 10000 + 0x01B21DD213814000L, lastTime + 1);
        lastTime = ticks;
        // Reorders the count into the layout toString prints. Bits 0-31 go to the top, bits 32-47
        // to bits 16-31, and bits 48-59 to the low 12 bits under version nibble 1. With
        // currentTimeMillis() at 0 on a first call, the result is 0x138140001DD211B2.
        long time = ticks << 32;
        time |= (ticks & 0xFFFF00000000L) >> 16;
        time |= 0x1000 | (ticks >> 48 & 0x0FFF); // version 1
        return time;
    }
}
