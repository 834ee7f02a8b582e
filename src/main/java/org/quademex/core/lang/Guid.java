/*
 * Holds a 128-bit identifier as eleven signed fields: one int, two shorts and eight bytes.
 * Instances are built all-zero, from sixteen bytes, from text in four layouts, or by hashing the
 * current nanosecond time, the MAC address and a random long with MD5. Equality, ordering and
 * hashing read the fields directly, with no normalisation. toString renders the fields as
 * lowercase hex in one of four layouts, and toBytes packs them back into sixteen bytes.
 */
package org.quademex.core.lang;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Random;

import org.quademex.core.crypto.Digest;
import org.quademex.core.util.ByteUtils;
import org.quademex.core.util.HardwareUtils;
import org.quademex.core.util.StringUtils;

//	BC41E40C-678A-4D95-1E99-5E8A08580F25
//
//	private int				; Time (low)
//	private short			; Time (Mid)
//	private short			; Time (Hi & Version)
//
//	private byte			; Clock Seq Hi and Reserved
//	private byte			; Clock Seq Low
//	....					
//	private byte			; Node
//
//	Also accepted: the same form enclosed in braces, 32 hex digits
//	without delimiters, and "{0x...,0x...,0x...,{0x..,...,0x..}}"
//	(whitespace is ignored in the last form).

public class Guid implements Comparable<Guid>, Serializable
{

    private static final long serialVersionUID = -8781665985953323102L;
    
    /**
     * Shared all-zero value; constructing with blank set to true produces a Guid equal to this
     * one.
     */
    public static final Guid Empty = new Guid(true);

    /**
     * Printed as the first 8 hex digits and filled from bytes 0-3 by the byte-array constructor.
     */
    private int		timeLow;
	private short	timeMid;
	private short	timeHiAndVersion;
	private byte	clockSeqHigh;
	private byte	clockSeqLow;
	/**
	 * The six node bytes are printed in order as the final 12 hex digits.
	 */
	private byte	node0;
	private byte	node1;
	private byte	node2;
	private byte	node3;
	private byte	node4;
	private byte	node5;

	/**
	 * Each call produces a new hashed value through completeGuid.
	 */
	public Guid() {
		this(false);
	}

	/**
	 * With blank set, every field is zero. Otherwise the fields come from the MD5 hash computed by
	 * completeGuid.
	 */
	public Guid(boolean blank) {
		if (blank) {
			this.timeLow = 0;
			this.timeMid = 0;
			this.timeHiAndVersion = 0;
			this.clockSeqHigh = 0;
			this.clockSeqLow = 0;
			this.node0 = 0;
			this.node1 = 0;
			this.node2 = 0;
			this.node3 = 0;
			this.node4 = 0;
			this.node5 = 0;
		} else {
			completeGuid();
		}
	}

	/**
	 * Requires exactly 16 bytes, so both a null array and any other length are rejected before a
	 * field is read.
	 */
	public Guid(byte[] b) {

		if (b == null)
			throw new IllegalArgumentException("b must not be null");
		if (b.length != 16)
			throw new IllegalArgumentException("b.length must equals 16");
		// Bytes 0-3 go through ByteUtils.toInt and bytes 4-7 through ByteUtils.toShort, while
		// bytes 8-15 are copied one to one into the clock and node fields.
		timeLow = ByteUtils.toInt(b);
		timeMid = ByteUtils.toShort(b, 4);
		timeHiAndVersion = ByteUtils.toShort(b, 6);
		clockSeqHigh = b[8];
		clockSeqLow = b[9];
		node0 = b[10];
		node1 = b[11];
		node2 = b[12];
		node3 = b[13];
		node4 = b[14];
		node5 = b[15];
	}

	/**
	 * The presence of '-' chooses the dashed layout. Without it, a '{' chooses the hex-array
	 * layout and anything else is read as 32 bare hex digits. Index errors raised while slicing
	 * are rethrown as IllegalArgumentException with the input attached.
	 */
	public Guid(String g) {
		if (g == null)
			throw new IllegalArgumentException("g must not be null");

		int startIndex = 0;
        int parsePos = 0;
		int radix = 16;

		try {
			if (g.indexOf('-', 0) < 0) {
				if (g.indexOf('{', 0) >= 0) {
					int index = 0, len = 0;
					// Whitespace is removed first, so every offset below assumes the layout
					// "{0xA,0xB,0xC,{0xD,...}}" with no gaps.
					g = StringUtils.deleteWhitespace(g);

					if (g.charAt(0) != '{') {
						throw new IllegalArgumentException(new StringBuilder( "str format is invalid!\tstr: ").append(g).toString());
					}

					if (!StringUtils.isHexPrefix(g, 1)) {
						throw new IllegalArgumentException(new StringBuilder( "str format is invalid!\tstr: ").append(g).toString());
					}

					// Index 3 is the first digit after "{0x". Each value then ends at the next ','
					// and must have at least one digit.
					index = 3;
					len = g.indexOf(',', index) - index;
					if (len <= 0) {
						throw new IllegalArgumentException(new StringBuilder( "str format is invalid!\tstr: ").append(g).toString());
					}

					String str = g.substring(index, index + len);
					// Parsed as a long so that eight digits above 7FFFFFFF still fit; the cast
					// keeps the low 32 bits, so "FFFFFFFF" becomes -1.
					timeLow = (int) Long.parseLong(str, radix);

					if (!StringUtils.isHexPrefix(g, index + len + 1)) {
						throw new IllegalArgumentException(new StringBuilder( "str format is invalid!\tstr: ").append(g).toString());
					}

					// Skips the comma at index+len and the two-character prefix after it. Example:
					// with "{0x1,0x2,...", the value 1 ends at 4 and the next value starts at 7.
					index = index + len + 3;
					len = g.indexOf(',', index) - index;
					if (len <= 0) {
						throw new IllegalArgumentException(new StringBuilder( "str format is invalid!\tstr: ").append(g).toString());
					}

					str = g.substring(index, index + len);
					timeMid = (short) Integer.parseInt(str, radix);

					if (!StringUtils.isHexPrefix(g, index + len + 1)) {
						throw new IllegalArgumentException(new StringBuilder( "str format is invalid!\tstr: ").append(g).toString());
					}

					index = index + len + 3;
					len = g.indexOf(',', index) - index;
					if (len <= 0) {
						throw new IllegalArgumentException(new StringBuilder( "str format is invalid!\tstr: ").append(g).toString());
					}
					str = g.substring(index, index + len);
					timeHiAndVersion = (short) Integer.parseInt(str, radix);

					// The fourth element must open with '{'. Incrementing len makes the prefix
					// check in the loop look one character further along.
					if (g.length() > index + len + 1
							&& g.charAt(index + len + 1) == '{') {
						len++; // skip "{"
					} else {
						throw new IllegalArgumentException(
								new StringBuilder( "str format is invalid!\tstr: ").append(g).toString());
					}
					int v;
					byte[] cs = new byte[8];
					// Eight byte values follow. The first seven end at ',' and the last ends at
					// '}'. A value above 255 is rejected, and a negative one cannot occur because
					// this branch holds no '-'.
					for (int i = 0; i < 8; i++) {

						if (!StringUtils.isHexPrefix(g, index + len + 1)) {
							throw new IllegalArgumentException(new StringBuilder( "str format is invalid!\tstr: ").append(g).toString());
						}

						index = index + len + 3;
						if (i < 7) {
							len = g.indexOf(',', index) - index;
							if (len <= 0) {
								throw new IllegalArgumentException(new StringBuilder( "str format is invalid!\tstr: ").append(g).toString());
							}
						} else {
							len = g.indexOf('}', index) - index;
							if (len <= 0) {
								throw new IllegalArgumentException(new StringBuilder( "str format is invalid!\tstr: ").append(g).toString());
							}
						}

						str = g.substring(index, index + len);

						v = Integer.parseInt(str, radix);
						if (v > 255)
							throw new IllegalArgumentException(new StringBuilder( "str format is invalid!\tstr: ").append(g).toString());
						else
							cs[i] = (byte) v;
					}

					clockSeqHigh = cs[0];
					clockSeqLow = cs[1];
					node0 = cs[2];
					node1 = cs[3];
					node2 = cs[4];
					node3 = cs[5];
					node4 = cs[6];
					node5 = cs[7];

					// After the inner '}', one outer '}' must follow, and it must be the last
					// character of the string.
					if (index + len + 1 < g.length()
							&& g.charAt(index + len + 1) == '}') {
						if (index + len + 1 != g.length() - 1) {
							throw new IllegalArgumentException(new StringBuilder( "str format is invalid!\tstr: ").append(g).toString());
						}
					} else {
						throw new IllegalArgumentException(
								new StringBuilder( "str format is invalid!\tstr: ").append(g).toString());
					}
				} else {

					// Only surrounding whitespace is trimmed. The length must then be exactly 32,
					// and every character must be a hex digit in either case.
					g = g.trim();
					if (g.length() != 32) {
						throw new IllegalArgumentException(
								new StringBuilder( "str.length is invalid!\tstr: ").append(g).toString());
					}
					for (int i = 0, len = g.length(); i < len; i++) {
						char c = g.charAt(i);
						if (c < '0' || c > '9') {
							c = Character.toUpperCase(c);
							if (c < 'A' || c > 'F') {
								throw new IllegalArgumentException(new StringBuilder( "char is invalid!\tstr: ").append(g).toString());
							}
						}
					}

					// The digits are split 8, 4, 4 and 4, and the remaining 12 form the node.
					// startIndex advances inside each substring call.
					String str = g.substring(startIndex, (startIndex += 8));
					timeLow = (int) Long.parseLong(str, radix);
					str = g.substring(startIndex, (startIndex += 4));
					timeMid = (short) Integer.parseInt(str, radix);

					str = g.substring(startIndex, (startIndex += 4));
					timeHiAndVersion = (short) Integer.parseInt(str, radix);

					str = g.substring(startIndex, (startIndex += 4));

					// Only the low 16 bits are used afterwards, so the sign extension from the
					// short cast does not matter.
					int clockSeq = (short) Integer.parseInt(str, radix);

					parsePos = startIndex;

					str = g.substring(startIndex);
					if (str.length() != 12) {
						throw new IllegalArgumentException(new StringBuilder( "str format is invalid!\tstr: ").append(g).toString());
					}

					// Twelve hex digits give 48 bits, which are always non-negative in a long.
					long node = Long.parseLong(str, radix);
					clockSeqHigh = (byte) (clockSeq >> 8);
					clockSeqLow = (byte) clockSeq;

					// The top 16 of the 48 node bits fill node0 and node1. Example: for node
					// digits "0123456789ab", node0 is 0x01 and node1 is 0x23.
					clockSeq = (int) (node >> 32);
					node0 = (byte) (clockSeq >> 8);
					node1 = (byte) clockSeq;

					// The low 32 bits fill node2 to node5, giving 0x45, 0x67, 0x89 and 0xab in the
					// example above.
					clockSeq = (int) node;
					node2 = (byte) (clockSeq >> 24);
					node3 = (byte) (clockSeq >> 16);
					node4 = (byte) (clockSeq >> 8);
					node5 = (byte) clockSeq;

				}
			} else {

				String str = g.trim();
				// A leading '{' needs a total length of 38 and a closing '}' at index 37.
				// startIndex 1 then shifts every offset below past the brace.
				if (str.charAt(0) == '{') {
					if (str.length() != 38 || str.charAt(37) != '}') {
						throw new IllegalArgumentException(
								new StringBuilder( "str.length is invalid!\tstr: ").append(str).toString());
					}
					startIndex = 1;
				} else {
					if (str.length() != 36) {
						throw new IllegalArgumentException(
								new StringBuilder( "str.length is invalid!\tstr: ").append(str).toString());
					}
				}

				// The dashes must sit at offsets 8, 13, 18 and 23 from the start of the digits.
				if (str.charAt(8 + startIndex) != '-'
						|| str.charAt(13 + startIndex) != '-'
						|| str.charAt(18 + startIndex) != '-'
						|| str.charAt(23 + startIndex) != '-') {
					throw new IllegalArgumentException(
							new StringBuilder( "str format is invalid!\tstr: ").append(str).toString());
				}

				// parsePos is set to startIndex and advanced by 8 inside the call. Each later "+
				// 1" skips a dash, so the blocks start at 0, 9, 14, 19 and 24 when there is no
				// brace.
				String block = str.substring(parsePos = startIndex, parsePos += 8);

				timeLow = (int) Long.parseLong(block, radix);
				parsePos++;

				block = str.substring(parsePos, parsePos + 4);
				timeMid = (short) Integer.parseInt(block, radix);
				parsePos += 4 + 1;

				block = str.substring(parsePos, parsePos + 4);
				timeHiAndVersion = (short) Integer.parseInt(block, radix);
				parsePos += 4 + 1;

				block = str.substring(parsePos, parsePos + 4);
				int clockSeq = Integer.parseInt(block, radix);
				parsePos += 4 + 1;

				block = str.substring(startIndex = parsePos, parsePos + 12);
				if (block.length() != 12) {
					throw new IllegalArgumentException(
							new StringBuilder( "str format is invalid!\tstr: ").append(str).toString());
				}

				long node = Long.parseLong(block, radix);
				clockSeqHigh = (byte) (clockSeq >> 8);
				clockSeqLow = (byte) clockSeq;

				clockSeq = (int) (node >> 32);
				node0 = (byte) (clockSeq >> 8);
				node1 = (byte) clockSeq;

				clockSeq = (int) node;
				node2 = (byte) (clockSeq >> 24);
				node3 = (byte) (clockSeq >> 16);
				node4 = (byte) (clockSeq >> 8);
				node5 = (byte) clockSeq;
			}

		} catch (IndexOutOfBoundsException e) {
			// The original exception is kept as the cause.
			throw new IllegalArgumentException(new StringBuilder( "str format is invalid!\tstr: ").append(g).toString(), e);
		}

	}

	 /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Two different Guids are equal only when compareTo finds all eleven fields equal. The
        // instanceof test also keeps null away from compareTo.
        if (this == obj) {
            return true;
        }
        if (obj instanceof Guid) {
            return compareTo((Guid)obj) == 0;
        }
        return false;
    }
	
	/**
	 * Fields are compared in printed order as signed values. A timeLow of 0x80000000 is negative,
	 * so it sorts before a timeLow of 0.
	 */
	@Override
	public int compareTo(Guid obj) {
		if(obj.timeLow != this.timeLow){ return this.timeLow<obj.timeLow?-1:1;}
		if(obj.timeMid != this.timeMid){ return this.timeMid<obj.timeMid?-1:1;}
		if(obj.timeHiAndVersion != this.timeHiAndVersion){ return this.timeHiAndVersion<obj.timeHiAndVersion?-1:1;}
		if(obj.clockSeqHigh != this.clockSeqHigh){ return this.clockSeqHigh<obj.clockSeqHigh? -1:1;}
		if(obj.clockSeqLow != this.clockSeqLow){ return this.clockSeqLow<obj.clockSeqLow? -1:1;}
		if(obj.node0 != this.node0){ return this.node0<obj.node0? -1:1;}
		if(obj.node1 != this.node1){ return this.node1<obj.node1? -1:1;}
		if(obj.node2 != this.node2){ return this.node2<obj.node2? -1:1;}
		if(obj.node3 != this.node3){ return this.node3<obj.node3? -1:1;}
		if(obj.node4 != this.node4){ return this.node4<obj.node4? -1:1;}
		if(obj.node5 != this.node5){ return this.node5<obj.node5? -1:1;}
		return 0;
	}

	/**
	 * Folds timeLow, timeMid, timeHiAndVersion, node0 and node5 into one int. Equal Guids have
	 * identical fields, so they always hash alike.
	 */
	@Override
	public int hashCode() {
		return this.timeLow ^ ((this.timeMid << 16)|this.timeHiAndVersion) ^
		       ((this.node0 << 24)|this.node5);
	}

	@Override
	public String toString() {
		return toString("D");
	}
	
	/**
	 * An empty format falls back to "D". Only the first character is read, and case is ignored.
	 */
	public String toString(String format) {
	    if (StringUtils.isEmpty(format)) {
	        format = "D";
	    }
	    
	    char[] chars;
	    boolean dash = true;
	    int length;
	    int offset = 0;
        
	    // "B" wraps the text in braces and "P" in parentheses, each giving 38 characters. "D"
	    // gives 36 characters with dashes, and "N" gives 32 bare digits. Any other letter is
	    // rejected.
	    switch (format.charAt(0)) {
        case 'b':
        case 'B':
            length = 38;
            chars = new char[length];
            chars[offset++] = '{';
            chars[length - 1] = '}';
            break;
        case 'd':
        case 'D':
            length = 36;
            chars = new char[length];
            break;
        case 'n':
        case 'N':
            length = 32;
            chars = new char[length];
            dash = false;
            break;
        case 'p':
        case 'P':
            length = 38;
            chars = new char[length];
            chars[offset++] = '(';
            chars[length - 1] = ')';
            break;
        default:
            throw new IllegalArgumentException(new StringBuilder( "invalid format").append(format).toString());
        }
        
	    // The shifts pick successive bytes, most significant first, because hexsToChars uses only
	    // the low 8 bits of each argument.
	    offset = hexsToChars(chars, offset, timeLow >> 24, timeLow >> 16);
	    offset = hexsToChars(chars, offset, timeLow >> 8, timeLow);
        
	    // The dashes fall at offsets 8, 13, 18 and 23 of the digits, which is the same layout the
	    // dashed parser checks.
	    if(dash) chars[offset++] = '-';
        
	    offset = hexsToChars(chars, offset, timeMid >> 8, timeMid);
	    
        if(dash) chars[offset++] = '-';
        
	    offset = hexsToChars(chars, offset, timeHiAndVersion >> 8, timeHiAndVersion);
        
	    if(dash) chars[offset++] = '-';
        
	    offset = hexsToChars(chars, offset, clockSeqHigh, clockSeqLow);
        
	    if(dash) chars[offset++] = '-';
        
	    offset = hexsToChars(chars, offset, node0, node1);
	    offset = hexsToChars(chars, offset, node2, node3);
	    offset = hexsToChars(chars, offset, node4, node5);
	    
	    return new String(chars,0,length);
	}

    /**
     * timeLow, timeMid and timeHiAndVersion are written low byte first, while the clock and node
     * bytes keep field order. Example: a timeLow of 0x01020304 yields the bytes 04 03 02 01.
     */
    public byte[] toBytes()
    {
        return new byte[]{
                (byte) this.timeLow, (byte) (this.timeLow >> 8),
                (byte) (this.timeLow >> 16),(byte)(this.timeLow >> 24),
                (byte)this.timeMid,(byte)(this.timeMid >> 8),
                (byte)this.timeHiAndVersion,(byte)(this.timeHiAndVersion >> 8),
                this.clockSeqHigh,this.clockSeqLow,
                this.node0,this.node1,
                this.node2,this.node3,
                this.node4,this.node5
        };
    }
    
    /**
     * SecureRandom's setSeed adds to its seed rather than replacing it, so the random long does not
     * follow from the time alone.
     */
    private static Random random = new SecureRandom();
    
    /**
     * A single digest is shared by every call to completeGuid.
     */
    private static Digest md5 = Digest.md5();
    
	/**
	 * The MD5 input is the nanosecond time, the MAC address and a random long. Its 16-byte output
	 * fills the fields in the same positions the byte-array constructor uses.
	 */
	private void completeGuid() {
        long t = System.nanoTime();
        random.setSeed(t);
        // 30 is only the starting capacity of the buffer.
        ByteBuffer buf = new ByteBuffer(30);
        buf.append(t);
        buf.append(HardwareUtils.getMACAddress());
        buf.append(random.nextLong());
        
        try {
            byte[] bs = md5.compute(buf.getBuffer());
            this.timeLow = ByteUtils.toInt(bs);
            this.timeMid = ByteUtils.toShort(bs, 4);
            this.timeHiAndVersion = ByteUtils.toShort(bs, 6);
            this.clockSeqHigh = bs[8];
            this.clockSeqLow = bs[9];
            this.node0 = bs[10];
            this.node1 = bs[11];
            this.node2 = bs[12];
            this.node3 = bs[13];
            this.node4 = bs[14];
            this.node5 = bs[15];
        } catch (Exception e) {
            // Any failure while hashing or reading the result is rethrown unchecked, so the
            // no-argument constructor declares no checked exception.
            throw new RuntimeException(e);
        }
	}

	/**
	 * Writes four hex characters at offset: the high and low nibbles of hi, then those of lo. It
	 * returns the offset just past them.
	 */
	private static int hexsToChars(char[] guidChars, int offset, int hi, int lo) {
		guidChars[offset++] = hexToChar(hi >> 4);
		guidChars[offset++] = hexToChar(hi);
		guidChars[offset++] = hexToChar(lo >> 4);
		guidChars[offset++] = hexToChar(lo);
		return offset;
	}

	private static char hexToChar(int a) {
		a &= 0xF;
		// Masks to one nibble and maps 0-9 to '0'-'9' and 10-15 to lowercase 'a'-'f'. Example: 11
		// becomes 'b'.
		return (char) ((a > 9) ? a - 10 + 0x61 : a + 0x30);
	}
}
