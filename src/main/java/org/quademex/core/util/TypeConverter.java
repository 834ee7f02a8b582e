/*
 * Converts arbitrary values into Java primitives, wrappers, strings, dates, big numbers,
 * collections, arrays and enums. Single-value conversions are delegated to one provider obtained
 * from ProviderFactory when the class is initialised. The overloads that take a default catch any
 * exception from the provider and return the default instead. tryConvert tries strategies in a
 * fixed order (null, already an instance, array, enum name, the class-keyed transformer table,
 * then a public one-argument constructor) and throws UnsupportedOperationException when none
 * applies. convert wraps it and substitutes a default, and array conversion calls convert per
 * element, so failing elements become defaults rather than aborting the call.
 */
package org.quademex.core.util;

import com.google.common.collect.ImmutableMap;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quademex.core.base.Transformer;
import org.quademex.core.provider.ProviderFactory;
import org.quademex.core.provider.TypeConverterProvider;

/**
 * 类型转化的工具类
 */
public abstract class TypeConverter {

    /**
     * Resolved once during class initialisation and shared by every conversion below; if
     * getProvider throws here, the class fails to initialise and no method of it can be used.
     */
    private static final TypeConverterProvider typeConverterProvider = ProviderFactory.getInstance().getProvider(TypeConverterProvider.class);

    /**
     * Zero and false for each primitive type; defaultValues maps the primitive classes to these,
     * so convert has something to return for a primitive target when conversion fails and no
     * default was given.
     */
    public static final boolean defaultBoolean = false;
    public static final char defaultChar = 0;
    public static final int defaultInt = 0;
    public static final long defaultLong = 0L;
    public static final byte defaultByte = 0;
    public static final short defaultShort = 0;
    public static final double defaultDouble = 0D;
    public static final float defaultFloat = 0F;

    /**
     * 将 Object 转换为int
     * @param object
     * @param defaultValue
     * @return
     */
    public static int toInt(Object object, int defaultValue) {
        // Any Exception thrown by the provider is swallowed and defaultValue returned, so a failed
        // conversion cannot be told apart from a value equal to the default; Errors still
        // propagate. The other default-taking overloads below (long, byte, byte[], short, float,
        // double, boolean) follow the same pattern.
        try {
            return toInt(object);
        } catch (Exception cause) {
            return defaultValue;
        }
    }

    /**
     * 将 Object 转换为int
     * @param object
     * @return
     */
    public static int toInt(Object object) {
        // Each single-value conversion is a direct pass-through; what counts as convertible, and
        // what is thrown for null or bad input, is decided by the provider.
        return typeConverterProvider.toInt(object);
    }

    /**
     * 将 Object 转换为int[]
     * @param object
     * @return
     */
    public static int[] toIntArray(Object object) {
        return typeConverterProvider.toIntArray(object);
    }

    /**
     * Converts element by element with the no-default toInt, so one element the provider rejects
     * makes the whole call throw; null or empty input yields an empty array rather than null.
     */
    public static int[] toIntArray(String values[]) {
        if (values == null || values.length == 0)
            return new int[0];

        int value[] = new int[values.length];

        // Write index advancing in step with the for-each, so the result keeps the input's order.
        int j = 0;

        for (String i : values) {
            value[j++] = toInt(i);
        }

        return value;
    }

    /**
     * 将 Object 转换为long
     * @param object
     * @param defaultValue
     * @return
     */
    public static long toLong(Object object, long defaultValue) {
        try {
            return toLong(object);
        } catch (Exception cause) {
            return defaultValue;
        }
    }

    /**
     * 将 Object 转换为long
     * @param object
     * @return
     */
    public static long toLong(Object object) {
        return typeConverterProvider.toLong(object);
    }

    /**
     * 将 Object 转换为byte
     * @param object
     * @param defaultValue
     * @return
     */
    public static byte toByte(Object object, byte defaultValue) {
        try {
            return toByte(object);
        } catch (Exception cause) {
            return defaultValue;
        }
    }

    /**
     * 将 Object 转换为byte
     * @param object
     * @return
     */
    public static byte toByte(Object object) {
        return typeConverterProvider.toByte(object);
    }

    /**
     * 将 Object 转换为byte[]
     * @param object
     * @param defaultValue
     * @return
     */
    public static byte[] toByteArray(Object object, byte[] defaultValue) {
        try {
            return toByteArray(object);
        } catch (Exception cause) {
            return defaultValue;
        }
    }

    /**
     * 将 Object 转换为byte[]
     * @param object
     * @return
     */
    public static byte[] toByteArray(Object object) {
        return typeConverterProvider.toByteArray(object);
    }

    /**
     * 将 Object 转换为short
     * @param object
     * @param defaultValue
     * @return
     */
    public static short toShort(Object object, short defaultValue) {
        try {
            return toShort(object);
        } catch (Exception cause) {
            return defaultValue;
        }
    }

    /**
     * 将 Object 转换为short
     * @param object
     * @return
     */
    public static short toShort(Object object) {
        return typeConverterProvider.toShort(object);
    }

    /**
     * 将 Object 转换为float
     * @param object
     * @param defaultValue
     * @return
     */
    public static float toFloat(Object object, float defaultValue) {
        try {
            return toFloat(object);
        } catch (Exception cause) {
            return defaultValue;
        }
    }

    /**
     * 将 Object 转换为float
     * @param object
     * @return
     */
    public static float toFloat(Object object) {
        return typeConverterProvider.toFloat(object);
    }

    /**
     * 将 Object 转换为double
     * @param object
     * @param defaultValue
     * @return
     */
    public static double toDouble(Object object, double defaultValue) {
        try {
            return toDouble(object);
        } catch (Exception cause) {
            return defaultValue;
        }
    }

    /**
     * 将 Object 转换为double
     * @param object
     * @return
     */
    public static double toDouble(Object object) {
        return typeConverterProvider.toDouble(object);
    }

    /**
     * 将 Object 转换为BigDecimal
     * @param object
     * @return
     */
    public static BigDecimal toBigDecimal(Object object) {
        // No default-taking overload exists for BigDecimal, BigInteger, char, String, Date or the
        // collection types; provider exceptions from these reach the caller, or, when reached
        // through tryConvert, are turned into defaults by convert.
        return typeConverterProvider.toBigDecimal(object);
    }

    /**
     * 将 Object 转换为BigInteger
     * @param object
     * @return
     */
    public static BigInteger toBigInteger(Object object) {
        return typeConverterProvider.toBigInteger(object);
    }

    /**
     * 将 Object 转换为boolean
     * @param object
     * @param defaultValue
     * @return
     */
    public static boolean toBoolean(Object object, boolean defaultValue) {
        try {
            return toBoolean(object);
        } catch (Exception cause) {
            return defaultValue;
        }
    }

    /**
     * 将 Object 转换为boolean
     * @param object
     * @return
     */
    public static boolean toBoolean(Object object) {
        return typeConverterProvider.toBoolean(object);
    }

    /**
     * 将 Object 转换为char
     * @param object
     * @return
     */
    public static char toChar(Object object) {
        return typeConverterProvider.toChar(object);
    }

    /**
     * 将 Object 转换为String
     * @param object
     * @return
     */
    public static String toString(Object object) {
        return typeConverterProvider.toString(object);
    }

    /**
     * 将 Object 转换为Date
     * @param object
     * @return
     */
    public static Date toDate(Object object) {
        return typeConverterProvider.toDate(object);
    }

    /**
     * Return raw collection types, so the compiler gives callers no element typing.
     */
    public static List toList(Object object) {
        return typeConverterProvider.toList(object);
    }

    public static Set toSet(Object object) {
        return typeConverterProvider.toSet(object);
    }

    public static Map toMap(Object object) {
        return typeConverterProvider.toMap(object);
    }

    /**
     * 将 字符串数组 转换为BigDecimal数组
     * @param values
     * @return
     */
    public static BigDecimal[] toBigDecimalArray(String values[]) {
        // Same shape as toIntArray(String[]), but each element goes through
        // BigDecimalUtils.valueOf rather than the provider; whatever that method returns or throws
        // for an element lands in the array or ends the call.
        if (values == null || values.length == 0)
            return new BigDecimal[0];

        BigDecimal value[] = new BigDecimal[values.length];

        int j = 0;

        for (String i : values) {
            value[j++] = BigDecimalUtils.valueOf(i);
        }

        return value;
    }

    /**
     * 将 Object 转换为数组Array
     * @param object
     * @return
     */
    public static Object[] toArray(Object object) {
        return typeConverterProvider.toArray(object);
    }

    /**
     * 将 Object 转换为指定类型的数组
     * @param object
     * @param arrayType
     * @return
     */
    public static Object toArray(Object object, Class arrayType) {

        Object array[] = toArray(object);

        // arrayType is the array class (such as String[].class), not the element class. If the
        // Object[] from the provider already has that runtime type, it is returned without
        // copying.
        if (arrayType.isInstance(array)) {
            return array;
        }

        // Both calls pass the Object[] where a plain Object is expected, so they resolve to the
        // provider-backed overloads, not toIntArray(String[]); the provider receives the already
        // flattened array rather than the original input.
        if (arrayType == byte[].class) {
            return toByteArray(array);
        }

        if (arrayType == int[].class) {
            return toIntArray(array);
        }

        int length = array.length;
        // For any other array class, a new array of the element type is built, so a primitive
        // element type such as long[] gets a real primitive array, filled through Array.set, which
        // unboxes each value.
        Class elementType = ClassUtils.findArrayElementType(arrayType);
        Object newInstance = Array.newInstance(elementType, length);

        for (int i = 0; i < length; i++) {
            // A null default means a failed element becomes zero or false for a primitive element
            // type and null otherwise; e.g. for long[], if the provider yields elements "7" and
            // "x", turns "7" into 7 and rejects "x", the result is {7, 0}.
            Array.set(newInstance, i, convert(array[i], elementType, null));
        }

        return newInstance;
    }

    /**
     * 类型转换
     * @param value
     * @param targetClass
     * @return
     */
    public static Object tryConvert(Object value, Class targetClass) {

        // A null value has no primitive form, so a primitive target is an error here; convert
        // turns that error into the primitive's default.
        if (value == null) {
            if (targetClass.isPrimitive()) {
                throw new UnsupportedOperationException(String.format("Unsupported type convert, null to %s", targetClass.getName()));
            }
            return null;
        }

        // isInstance is always false for primitive classes, so int.class and the like skip this
        // branch and reach the transformer table; an Object target accepts any non-null value
        // unchanged.
        if (targetClass.isInstance(value)) {
            return targetClass.cast(value);
        }

        if (targetClass.isArray()) {
            return toArray(value, targetClass);
        }

        // Matches by constant name on the string form of value, e.g. "RED" to a Color enum with
        // constant RED. A name matching no constant (valueOf is case-sensitive) falls through.
        // Because enums have no table entry and no public constructor, such a value then ends in
        // the UnsupportedOperationException below.
        if (Enum.class.isAssignableFrom(targetClass)) {
            try {
                return Enum.valueOf(targetClass, toString(value));
            } catch (Exception ignore) {
            }
        }

        // Looked up by exact class, so a target such as ArrayList does not match the List entry
        // and goes on to the constructor lookup. An exception from a transformer is not caught
        // here and propagates.
        Transformer convert = convertTransformers.get(targetClass);
        if (convert != null) {
            return convert.transform(value);
        }

        Class from = ClassUtils.getTargetClass(value);

        try {
            // getConstructor matches parameter types exactly, so the target needs a public
            // constructor declared with precisely the class held in from; e.g. a target with a
            // public (String) constructor accepts a String value. Any failure, including an
            // exception thrown inside the constructor, is reported as the same
            // UnsupportedOperationException.
            Constructor constructor = targetClass.getConstructor(from);
            return constructor.newInstance(value);
        } catch (Exception e) {
            throw new UnsupportedOperationException(String.format("Unsupported type convert, %s to %s", from.getName(), targetClass.getName()));
        }
    }

    /**
     * 类型转换
     * @param value
     * @param targetClass
     * @param defaultValue
     * @return
     */
    public static Object convert(Object value, Class targetClass, Object defaultValue) {
        // Wraps tryConvert and maps any Exception to a fallback instead of propagating it.
        try {
            return tryConvert(value, targetClass);
        } catch (Exception e) {
            // For a primitive target the caller's default is returned as given, without a type
            // check, and a null default falls back to defaultValues; e.g. convert("abc",
            // int.class, null) yields 0 if the provider rejects "abc".
            if (targetClass.isPrimitive()) {
                return defaultValue != null ? defaultValue : defaultValues.get(targetClass);
            }
            try {
                // For reference targets the default is used only if it is an instance of
                // targetClass; a mismatched default makes cast throw ClassCastException, which
                // yields null, and a null default casts to null.
                return targetClass.cast(defaultValue);
            } catch (Exception ignore) {
            }
            return null;
        }
    }


    /**
     * Unbox with null treated as zero or false, matching the constants above; the float variant is
     * named defaultFloat rather than overloading defaultValue.
     */
    public static boolean defaultValue(Boolean value) {
        return value != null ? value : false;
    }

    public static char defaultValue(Character value) {
        return value != null ? value : 0;
    }

    public static int defaultValue(Integer value) {
        return value != null ? value : 0;
    }

    public static long defaultValue(Long value) {
        return value != null ? value : 0;
    }

    public static byte defaultValue(Byte value) {
        return value != null ? value : 0;
    }

    public static short defaultValue(Short value) {
        return value != null ? value : 0;
    }

    public static double defaultValue(Double value) {
        return value != null ? value : 0D;
    }

    public static float defaultFloat(Float value) {
        return value != null ? value : 0F;
    }


    /**
     * Keyed by the primitive class objects (int.class, not Integer.class), with the boxed
     * constants as values; read by convert only.
     */
    private static Map<Class, Object> defaultValues = new ImmutableMap.Builder<Class, Object>()
            .put(boolean.class, defaultBoolean)
            .put(char.class, defaultChar)
            .put(int.class, defaultInt)
            .put(long.class, defaultLong)
            .put(byte.class, defaultByte)
            .put(short.class, defaultShort)
            .put(double.class, defaultDouble)
            .put(float.class, defaultFloat)
            .build();

    /**
     * Maps each primitive class and its wrapper to the same provider-backed conversion, plus
     * String, Date, BigInteger, BigDecimal and the raw List, Set and Map interfaces. Each
     * transformer returns a boxed value, so a primitive target such as int.class yields an Integer
     * from tryConvert.
     */
    private static Map<Class<?>, Transformer> convertTransformers = new ImmutableMap.Builder<Class<?>, Transformer>()
            .put(int.class, new Transformer() {
                @Override
                public Integer transform(Object value) {
                    return toInt(value);
                }
            })
            .put(long.class, new Transformer() {
                @Override
                public Long transform(Object value) {
                    return toLong(value);
                }
            })
            .put(byte.class, new Transformer() {
                @Override
                public Byte transform(Object value) {
                    return toByte(value);
                }
            })
            .put(short.class, new Transformer() {
                @Override
                public Short transform(Object value) {
                    return toShort(value);
                }
            })
            .put(double.class, new Transformer() {
                @Override
                public Double transform(Object value) {
                    return toDouble(value);
                }
            })
            .put(float.class, new Transformer() {
                @Override
                public Float transform(Object value) {
                    return toFloat(value);
                }
            })
            .put(boolean.class, new Transformer() {
                @Override
                public Boolean transform(Object value) {
                    return toBoolean(value);
                }
            })
            .put(char.class, new Transformer() {
                @Override
                public Character transform(Object value) {
                    return toChar(value);
                }
            })
            .put(Integer.class, new Transformer() {
                @Override
                public Integer transform(Object value) {
                    return toInt(value);
                }
            })
            .put(Long.class, new Transformer() {
                @Override
                public Long transform(Object value) {
                    return toLong(value);
                }
            })
            .put(Byte.class, new Transformer() {
                @Override
                public Byte transform(Object value) {
                    return toByte(value);
                }
            })
            .put(Short.class, new Transformer() {
                @Override
                public Short transform(Object value) {
                    return toShort(value);
                }
            })
            .put(Double.class, new Transformer() {
                @Override
                public Double transform(Object value) {
                    return toDouble(value);
                }
            })
            .put(Float.class, new Transformer() {
                @Override
                public Float transform(Object value) {
                    return toFloat(value);
                }
            })
            .put(Boolean.class, new Transformer() {
                @Override
                public Boolean transform(Object value) {
                    return toBoolean(value);
                }
            })
            .put(Character.class, new Transformer() {
                @Override
                public Character transform(Object value) {
                    return toChar(value);
                }
            })
            .put(String.class, new Transformer() {
                @Override
                public String transform(Object value) {
                    // Qualified because inside the anonymous class an unqualified toString
                    // resolves to the inherited no-argument Object.toString(), and the call would
                    // not compile.
                    return TypeConverter.toString(value);
                }
            })
            .put(Date.class, new Transformer() {
                @Override
                public Date transform(Object value) {
                    return toDate(value);
                }
            })
            .put(BigInteger.class, new Transformer() {
                @Override
                public BigInteger transform(Object value) {
                    return toBigInteger(value);
                }
            })
            .put(BigDecimal.class, new Transformer() {
                @Override
                public BigDecimal transform(Object value) {
                    return toBigDecimal(value);
                }
            })
            .put(List.class, new Transformer() {
                // Only an exact List, Set or Map target reaches these entries; a value that
                // already implements the target interface was returned unchanged by the isInstance
                // test in tryConvert.
                @Override
                public List transform(Object value) {
                    return toList(value);
                }
            })
            .put(Set.class, new Transformer() {
                @Override
                public Set transform(Object value) {
                    return toSet(value);
                }
            })
            .put(Map.class, new Transformer() {
                @Override
                public Map transform(Object value) {
                    return toMap(value);
                }
            })
            .build();
}
