/*
 * Converts arbitrary objects to primitives, big numbers, arrays, dates, strings and collections.
 * Each scalar method dispatches on the runtime type. A Number is narrowed through its xxxValue
 * method, a byte[] goes to ByteUtils, and a String goes to the standard parse method. Any other
 * type is rejected with an exception whose message is built with toString. The collection methods
 * also accept text wrapped in "[...]" or "{...}" and hand the body to StringUtils, while other
 * single values are wrapped rather than rejected. The only shared state is three static tables
 * filled once in the static block and never changed. Null makes the scalar methods throw
 * NullPointerException, while toDate, toArray, toList, toSet and toMap return null.
 */
package org.quademex.core.provider.typeconverter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quademex.core.provider.ProviderConfigurationException;
import org.quademex.core.provider.TypeConverterProvider;
import org.quademex.core.util.BeanUtils;
import org.quademex.core.util.BigDecimalUtils;
import org.quademex.core.util.ByteUtils;
import org.quademex.core.util.DateUtils;
import org.quademex.core.util.StringUtils;

/**
 * 默认的类型转换处理器
 */
public class DefaultTypeConverterProvider implements TypeConverterProvider {

    /**
     * Exact spellings accepted by toBoolean. Matching is case-sensitive against these listed forms
     * only, so "tRUE" or " yes" with a leading space matches neither set.
     */
    private static final Set<String> TrueStringSet;
    private static final Set<String> FalseStringSet;
    /**
     * Candidate formats handed together to DateUtils.parseDate for string input to toDate.
     */
    private static final String[] datePatterns;

    static {
        // The two lists share no entry, so no string can be both true and false.
        String[] trues = {"true", "TRUE", "True", "t", "T", "1", "yes", "YES", "Yes", "y", "Y"};
        String[] falses = {"false", "FALSE", "False", "f", "F", "0", "no", "NO", "No", "n", "N"};
        TrueStringSet = new HashSet<String>(Arrays.asList(trues));
        FalseStringSet = new HashSet<String>(Arrays.asList(falses));
        datePatterns = new String[]{"yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", "yyyyMMdd", "yyyyMMdd'T'HHmmssSSSzzz"};
    }

    @Override
    public int toInt(Object value) {
        if (value == null) {
            throw new NullPointerException("input must not be null");
        }
        if (value instanceof Number) {
            // intValue keeps only the low 32 bits of a long and truncates fractions. For example,
            // Long 4294967297L gives 1 and Double 3.9 gives 3.
            return ((Number) value).intValue();
        } else if (value instanceof byte[]) {
            return ByteUtils.toInt((byte[]) value);
        } else if (value instanceof String) {
            // parseInt accepts no surrounding spaces or decimal point. "12" gives 12, but " 12"
            // and "12.0" throw NumberFormatException.
            return Integer.parseInt((String) value);
        } else {
            throw new NumberFormatException("input \"" + toString(value) + "\" can not convert to int");
        }
    }

    @Override
    public long toLong(Object value) {
        if (value == null) {
            throw new NullPointerException("input must not be null");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof byte[]) {
            return ByteUtils.toLong((byte[]) value);
        } else if (value instanceof String) {
            return Long.parseLong((String) value);
        } else {
            throw new NumberFormatException("input \"" + toString(value) + "\" can not convert to long");
        }
    }

    @Override
    public byte toByte(Object value) {
        if (value == null) {
            throw new NullPointerException("input must not be null");
        }
        if (value instanceof Number) {
            // byteValue keeps the low 8 bits, so Integer 300 gives 44 (300 - 256).
            return ((Number) value).byteValue();
        } else if (value instanceof byte[]) {
            // Only the first element is read. An empty array throws
            // ArrayIndexOutOfBoundsException.
            return ((byte[]) value)[0];
        } else if (value instanceof String) {
            return Byte.parseByte((String) value);
        } else {
            throw new NumberFormatException("input \"" + toString(value) + "\" can not convert to byte");
        }
    }

    @Override
    public short toShort(Object value) {
        if (value == null) {
            throw new NullPointerException("input must not be null");
        }
        if (value instanceof Number) {
            // shortValue keeps the low 16 bits, so Integer 70000 gives 4464 (70000 - 65536).
            return ((Number) value).shortValue();
        } else if (value instanceof byte[]) {
            return ByteUtils.toShort((byte[]) value);
        } else if (value instanceof String) {
            return Short.parseShort((String) value);
        } else {
            throw new NumberFormatException("input \"" + toString(value) + "\" can not convert to short");
        }
    }

    @Override
    public double toDouble(Object value) {
        if (value == null) {
            throw new NullPointerException("input must not be null");
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof byte[]) {
            return ByteUtils.toDouble((byte[]) value);
        } else if (value instanceof String) {
            return Double.parseDouble((String) value);
        } else {
            throw new NumberFormatException("input \"" + toString(value) + "\" can not convert to double");
        }
    }

    @Override
    public float toFloat(Object value) {
        if (value == null) {
            throw new NullPointerException("input must not be null");
        }
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        } else if (value instanceof byte[]) {
            return ByteUtils.toFloat((byte[]) value);
        } else if (value instanceof String) {
            return Float.parseFloat((String) value);
        } else {
            throw new NumberFormatException("input \"" + toString(value) + "\" can not convert to float");
        }
    }

    @Override
    public boolean toBoolean(Object value) {
        if (value == null) {
            throw new NullPointerException("input must not be null");
        }
        // Only Boolean, byte[] and String are accepted. Integer 1 falls through to the exception,
        // even though the string "1" converts to true.
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof byte[]) {
            return ByteUtils.toBoolean((byte[]) value);
        } else if (value instanceof String) {
            String text = (String) value;
            if (TrueStringSet.contains(text)) {
                return true;
            } else if (FalseStringSet.contains(text)) {
                return false;
            }
        }
        // Reached both for unsupported types and for strings in neither set, such as "maybe".
        throw new IllegalArgumentException("input \"" + toString(value) + "\" can not convert to boolean");
    }

    @Override
    public char toChar(Object value) {
        if (value == null) {
            throw new NullPointerException("input must not be null");
        }
        if (value instanceof Character) {
            return (Character) value;
        } else if (value instanceof byte[]) {
            return ByteUtils.toChar((byte[]) value);
        } else if (value instanceof String) {
            String str = (String) value;
            // Only the first character is kept, so "abc" gives 'a'. An empty string yields char 0
            // instead of an error.
            if (str.length() > 0) {
                return str.charAt(0);
            }
            return 0;
        } else {
            throw new IllegalArgumentException("input \"" + toString(value) + "\" can not convert to char");
        }
    }

    @Override
    public BigDecimal toBigDecimal(Object value) {
        if (value == null) {
            throw new NullPointerException("input must not be null");
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        } else if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
        } else if (value instanceof Number) {
            // The number's decimal text is used, so Float 0.1f gives 0.1 and a Long above 2^53
            // keeps its low digits.
            return new BigDecimal(value.toString());
        } else if (value instanceof String) {
            return BigDecimalUtils.valueOf((String) value);
        } else if (value instanceof char[]) {
            // The characters are parsed as decimal text, so {'1','.','5'} gives 1.5.
            return new BigDecimal((char[]) value);
        } else {
            throw new NumberFormatException("input \"" + toString(value) + "\" can not convert to BigDecimal");
        }
    }

    @Override
    public BigInteger toBigInteger(Object value) {
        if (value == null) {
            throw new NullPointerException("input must not be null");
        }
        if (value instanceof BigInteger) {
            return (BigInteger) value;
        } else if (value instanceof Number) {
            // Goes through longValue, so fractions are dropped (Double 12.7 gives 12) and values
            // outside the long range do not keep their value.
            return BigInteger.valueOf(((Number) value).longValue());
        } else if (value instanceof String) {
            // Expects an optional sign and decimal digits, so "12.0" throws NumberFormatException.
            return new BigInteger((String) value);
        } else {
            throw new NumberFormatException("input \"" + toString(value) + "\" can not convert to BigInteger");
        }
    }

    @Override
    public int[] toIntArray(Object value) {
        if (value == null) {
            throw new NullPointerException("input must not be null");
        }
        if (value instanceof int[]) {
            // The same array instance is returned, so the caller and the input share it.
            return (int[]) value;
        } else if (value instanceof Object[]) {
            Object[] source = (Object[]) value;
            int len = source.length;
            int[] array = new int[len];
            for (int i = 0; i < len; i++) {
                array[i] = toInt(source[i]);
            }
            return array;
        } else if (value instanceof String) {
            String text = (String) value;
            // StringUtils.toArray yields a String[], which is an Object[], so the recursive call
            // takes the element-by-element branch above.
            String[] array = StringUtils.toArray(text);
            return toIntArray(array);
        } else {
            throw new NumberFormatException("input \"" + toString(value) + "\" can not convert to int[]");
        }
    }

    @Override
    public byte[] toByteArray(Object value) {
        if (value == null) {
            throw new NullPointerException("input must not be null");
        }
        if (value instanceof byte[]) {
            return (byte[]) value;
        } else if (value instanceof Object[]) {
            Object[] source = (Object[]) value;
            int len = source.length;
            byte[] array = new byte[len];
            for (int i = 0; i < len; i++) {
                array[i] = toByte(source[i]);
            }
            return array;
        } else if (value instanceof String) {
            String text = (String) value;
            // getBytes uses the platform default charset, so the bytes for non-ASCII text can
            // differ between machines.
            return text.getBytes();
        } else if (value instanceof Character) {
            char ch = (Character) value;
            return ByteUtils.getBytes(ch);
        } else if (value instanceof Boolean) {
            boolean bool = (Boolean) value;
            return ByteUtils.getBytes(bool);
        } else if (value instanceof Number) {
            if (value instanceof Integer) {
                int num = (Integer) value;
                return ByteUtils.getBytes(num);
            } else if (value instanceof Short) {
                short num = (Short) value;
                return ByteUtils.getBytes(num);
            } else if (value instanceof Long) {
                long num = (Long) value;
                return ByteUtils.getBytes(num);
            } else if (value instanceof Float) {
                float num = (Float) value;
                return ByteUtils.getBytes(num);
            } else if (value instanceof Double) {
                double num = (Double) value;
                return ByteUtils.getBytes(num);
            }
        }
        throw new NumberFormatException("input \"" + toString(value) + "\" can not convert to byte[]");
    }

    @Override
    public Date toDate(Object value) {
        if (value == null) {
            // Unlike the scalar conversions, null is passed through rather than rejected.
            return null;
        } else if (value instanceof Date) {
            return (Date) value;
        } else if (value instanceof Long) {
            // A Long is taken as epoch milliseconds. An Integer is not accepted and reaches the
            // exception.
            return new Date((Long) value);
        } else if (value instanceof String) {
            String text = (String) value;
            return DateUtils.parseDate(text, datePatterns);
        }
        throw new IllegalArgumentException("Unparseable date: " + toString(value));
    }

    @Override
    public String toString(Object value) {
        // There is no null check here. null and all non-text types are left to
        // StringUtils.toString. A byte[] is decoded with the platform default charset.
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof char[]) {
            return new String((char[]) value);
        } else if (value instanceof byte[]) {
            return new String((byte[]) value);
        }
        return StringUtils.toString(value);
    }

    @Override
    public Object[] toArray(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof Object[]) {
            return (Object[]) value;
        } else if (value instanceof Collection) {
            return ((Collection) value).toArray();
        } else if (value instanceof Map) {
            // Only the map's values are kept, and its keys are dropped.
            return ((Map) value).values().toArray();
        } else if (value instanceof String) {
            String text = (String) value;
            text = text.trim();
            int suffixIndex = text.length() - 1;
            // suffixIndex > 0 requires at least two characters. "[]" gives an empty body, while
            // "[" alone or "a,b" without brackets skip this branch. For example, "[a,b]" hands
            // "a,b" to StringUtils.toArray.
            if (suffixIndex > 0 && text.charAt(0) == '[' && text.charAt(suffixIndex) == ']') {
                String body = text.substring(1, suffixIndex);
                return StringUtils.toArray(body);
            }
        }
        // The untrimmed original is wrapped, not the trimmed text, so " x " becomes a one-element
        // array holding " x ".
        return new Object[]{value};
    }

    @Override
    public List toList(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof List) {
            // An existing List is returned itself, not copied.
            return (List) value;
        } else if (value instanceof Collection) {
            Collection collection = (Collection) value;
            List list = new ArrayList();
            // The copy follows the collection's iteration order.
            list.addAll(collection);
            return list;
        } else if (value instanceof Map) {
            Map map = (Map) value;
            Collection collection = map.values();
            // The values view goes through the Collection branch, so the result is a fresh
            // ArrayList of the map's values.
            return toList(collection);
        } else if (value instanceof String) {
            String text = (String) value;
            text = text.trim();
            int suffixIndex = text.length() - 1;
            if (suffixIndex > 0 && text.charAt(0) == '[' && text.charAt(suffixIndex) == ']') {
                return StringUtils.toList(text.substring(1, suffixIndex));
            }
        }
        // Every other value is wrapped whole, so a String[] becomes a list of one element, the
        // array itself.
        List list = new ArrayList();
        list.add(value);
        return list;
    }

    @Override
    public Set toSet(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof Set) {
            return (Set) value;
        } else if (value instanceof Collection) {
            Collection collection = (Collection) value;
            // LinkedHashSet keeps first-seen order and drops duplicates, so [b, a, b] gives {b,
            // a}.
            Set set = new LinkedHashSet();
            set.addAll(collection);
            return set;
        } else if (value instanceof Map) {
            Map map = (Map) value;
            Collection collection = map.values();
            return toSet(collection);
        } else if (value instanceof String) {
            String text = (String) value;
            text = text.trim();
            int suffixIndex = text.length() - 1;
            if (suffixIndex > 0 && text.charAt(0) == '[' && text.charAt(suffixIndex) == ']') {
                return StringUtils.toSet(text.substring(1, suffixIndex));
            }
        }
        Set set = new LinkedHashSet();
        set.add(value);
        return set;
    }

    @Override
    public Map toMap(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof Map) {
            // An existing Map is returned itself, not copied.
            return (Map) value;
        } else if (value instanceof String) {
            String text = (String) value;
            text = text.trim();
            int suffixIndex = text.length() - 1;
            // Braces mark map text here, in place of the brackets used by the list and set
            // methods. The body between them goes to StringUtils.toMap.
            if (suffixIndex > 0 && text.charAt(0) == '{' && text.charAt(suffixIndex) == '}') {
                return StringUtils.toMap(text.substring(1, suffixIndex));
            }
        }
        // Every other value, including strings without braces, is handed to BeanUtils.getBeanMap.
        return BeanUtils.getBeanMap(value);
    }

    /**
     * No setup is needed, since the only state is the static tables filled when the class loads.
     */
    @Override
    public void initialize() throws ProviderConfigurationException {
        //no thing
    }

    /**
     * There is nothing to release.
     */
    @Override
    public void destroy() {
        //no thing
    }
}
