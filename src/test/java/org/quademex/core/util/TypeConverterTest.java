/*
 * Pins down the static TypeConverter conversions case by case: numbers, booleans, characters and
 * big numbers from text, bytes and other numbers. It also covers dates on several text patterns,
 * and lists, sets, maps and arrays parsed from bracketed text. The last part covers the generic
 * convert call to primitives, enums and arrays. Many cases check what happens with bad or null
 * input: a supplied default, zero or false, null, or an exception.
 */
package org.quademex.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TypeConverterTest {

    /**
     * A bean whose two getters should become the map entries "x" and "name" in toMap.
     */
    public static class Point {
        public int getX() {
            return 3;
        }

        public String getName() {
            return "p";
        }
    }

    @Test
    void scalarsAndTheirDefaults() {
        assertEquals(42, TypeConverter.toInt("42"));
        assertEquals(7, TypeConverter.toInt("x", 7));
        assertEquals(7, TypeConverter.toInt(null, 7));
        // Bytes are read big-endian: 1<<24 | 2<<16 | 3<<8 | 4 equals 0x01020304.
        assertEquals(0x01020304, TypeConverter.toInt(new byte[]{1, 2, 3, 4}));
        // The fraction is cut off, so 5.9 gives 5. An object it cannot convert gets the default on
        // the next line.
        assertEquals(5L, TypeConverter.toLong(5.9D));
        assertEquals(-1L, TypeConverter.toLong(new Object(), -1L));
        // Two bytes read big-endian give 1*256 + 2 = 258.
        assertEquals((short) 258, TypeConverter.toShort(new byte[]{1, 2}));
        // Each of these converts a value to bytes and back, and must return the same value.
        assertEquals(2.5D, TypeConverter.toDouble(TypeConverter.toByteArray(2.5D)));
        assertEquals(1.5F, TypeConverter.toFloat(TypeConverter.toByteArray(1.5F)));
        assertEquals('A', TypeConverter.toChar(TypeConverter.toByteArray('A')));
        assertEquals('h', TypeConverter.toChar("hi"));
        assertTrue(TypeConverter.toBoolean("Yes"));
        assertFalse(TypeConverter.toBoolean("0"));
        assertTrue(TypeConverter.toBoolean(new byte[]{2}));
        // An unknown word gets the default, but "tRue" without a default throws, while "Yes" is
        // accepted. So only certain spellings count.
        assertTrue(TypeConverter.toBoolean("maybe", true));
        assertThrows(IllegalArgumentException.class, () -> TypeConverter.toBoolean("tRue"));
        // Spaces are trimmed and the scale is kept, and BigDecimal equality also compares scale,
        // so "1.50" is required rather than "1.5".
        assertEquals(new BigDecimal("1.50"), TypeConverter.toBigDecimal(" 1.50 "));
        // 9007199254740993 is 2^53 + 1, which a double cannot hold, so the long must not pass
        // through a double.
        assertEquals(new BigDecimal("9007199254740993"), TypeConverter.toBigDecimal(9007199254740993L));
        // The exact binary value of 0.1F is 0.100000001490116..., so getting "0.1" means the float
        // goes through its decimal text.
        assertEquals(new BigDecimal("0.1"), TypeConverter.toBigDecimal(0.1F));
        assertEquals(new BigInteger("12345678901234567890"), TypeConverter.toBigInteger("12345678901234567890"));
        // 256 becomes four big-endian bytes, 0, 0, 1, 0.
        assertArrayEquals(new byte[]{0, 0, 1, 0}, TypeConverter.toByteArray(256));
        assertArrayEquals(new int[]{1, 2, 3}, TypeConverter.toIntArray("1, 2,3"));
        assertArrayEquals(new int[]{4, 5}, TypeConverter.toIntArray(new String[]{"4", "5"}));
        // An element that is not a number throws, rather than being skipped or set to a default.
        assertThrows(NumberFormatException.class, () -> TypeConverter.toIntArray("1,x"));
        assertEquals("ab", TypeConverter.toString(new char[]{'a', 'b'}));
        assertNull(TypeConverter.toString(null));
    }

    @Test
    void datesOnEachPattern() throws Exception {
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A date alone means midnight in the default time zone, the same zone used by the expected
        // parser.
        assertEquals(full.parse("2020-01-02 00:00:00"), TypeConverter.toDate("2020-01-02"));
        assertEquals(full.parse("2020-01-02 10:11:12"), TypeConverter.toDate("2020-01-02 10:11:12"));
        assertEquals(full.parse("2020-01-02 00:00:00"), TypeConverter.toDate("20200102"));
        Date zoned = TypeConverter.toDate("20200102T101112345GMT");
        // The GMT suffix sets UTC: 2020-01-02 10:11:12.345 UTC is 1577923200000 + 36672345 =
        // 1577959872345 ms.
        assertEquals(1577959872345L, zoned.getTime());
        assertEquals(new Date(99L), TypeConverter.toDate(99L));
        assertNull(TypeConverter.toDate(null));
        // Month 13 is rejected, so parsing is strict, and trailing text on the next line fails
        // too.
        assertThrows(IllegalArgumentException.class, () -> TypeConverter.toDate("2020-13-45"));
        assertThrows(IllegalArgumentException.class, () -> TypeConverter.toDate("2020-01-02x"));
    }

    @Test
    void collectionsFromText() {
        // Outer spaces and the brackets are stripped, and each item is trimmed.
        assertEquals(Arrays.asList("a", "b"), TypeConverter.toList(" [a, b] "));
        // Without a closing bracket, the text is kept as a single element.
        assertEquals(Arrays.asList("[a"), TypeConverter.toList("[a"));
        // The duplicate "a" is dropped and first-seen order is kept.
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(TypeConverter.toSet("[a,b,a]").toArray()));
        Map<String, String> expected = new LinkedHashMap<String, String>();
        expected.put("a", "1");
        expected.put("b", "x=2");
        // Each entry is split at its first '=' only, so "b=x=2" keeps "x=2" as the value.
        assertEquals(expected, TypeConverter.toMap("{a=1, b=x=2}"));
        // A map converted to a list gives its values.
        assertEquals(Arrays.asList("1", "x=2"), TypeConverter.toList(expected));
        assertArrayEquals(new Object[]{"a", "b"}, TypeConverter.toArray("[a,b]"));
        assertArrayEquals(new Object[]{"plain"}, TypeConverter.toArray("plain"));
        Map<String, Object> bean = new LinkedHashMap<String, Object>();
        bean.put("name", "p");
        bean.put("x", 3);
        // Getters become keys without the "get" prefix, with a lowercased first letter, so getX
        // gives "x".
        assertEquals(bean, TypeConverter.toMap(new Point()));
    }

    @Test
    void convertToPrimitivesEnumsAndArrays() {
        assertEquals(12, TypeConverter.convert("12", int.class, null));
        // A failed conversion to a primitive gives 0 when no default is passed. The next line
        // shows that a given default is used instead.
        assertEquals(0, TypeConverter.convert("x", int.class, null));
        assertEquals(9L, TypeConverter.convert("x", long.class, 9L));
        assertEquals(false, TypeConverter.convert(null, boolean.class, null));
        // A default of the wrong type for the target is not used, and the result is null.
        assertNull(TypeConverter.convert("x", Integer.class, "wrong type"));
        assertEquals(TimeUnit.SECONDS, TypeConverter.convert("SECONDS", TimeUnit.class, null));
        // Enum names must match case exactly.
        assertNull(TypeConverter.convert("seconds", TimeUnit.class, null));
        assertEquals(new BigDecimal("2.5"), TypeConverter.convert("2.5", BigDecimal.class, null));
        // StringBuilder does not override equals, so its text is compared instead.
        assertEquals(new StringBuilder("sb").toString(), TypeConverter.convert("sb", StringBuilder.class, null).toString());
        assertArrayEquals(new int[]{1, 2}, (int[]) TypeConverter.convert("[1,2]", int[].class, null));
        assertArrayEquals(new String[]{"a", "b"}, (String[]) TypeConverter.convert("[a, b]", String[].class, null));
        // The element "x" cannot be converted and becomes 0 in the primitive array.
        assertArrayEquals(new long[]{1, 0}, (long[]) TypeConverter.convert(Arrays.asList("1", "x"), long[].class, null));
        assertArrayEquals(new byte[]{1, 2}, (byte[]) TypeConverter.convert(new Object[]{1, "2"}, byte[].class, null));
        // tryConvert throws for a target it cannot build, such as Thread.
        assertThrows(UnsupportedOperationException.class, () -> TypeConverter.tryConvert(1, Thread.class));
        List list = (List) TypeConverter.convert("[x]", List.class, null);
        assertEquals(Arrays.asList("x"), list);
    }
}
