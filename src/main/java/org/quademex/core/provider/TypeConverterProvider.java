/*
 * Contract for converting any Object to primitives, BigDecimal and BigInteger, int and byte
 * arrays, Date, String and raw List, Set and Map. As a Provider it is got through ProviderFactory,
 * which loads its registered implementation and initializes it once.
 */
package org.quademex.core.provider;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 类型转换提供者, TypeConverter 的所有转换都交给它
 */
public interface TypeConverterProvider extends Provider {

    int toInt(Object value);

    long toLong(Object value);

    byte toByte(Object value);

    short toShort(Object value);

    double toDouble(Object value);

    float toFloat(Object value);

    boolean toBoolean(Object value);

    char toChar(Object value);

    BigDecimal toBigDecimal(Object value);

    BigInteger toBigInteger(Object value);

    int[] toIntArray(Object value);

    byte[] toByteArray(Object value);

    Date toDate(Object value);

    String toString(Object value);

    Object[] toArray(Object value);

    List toList(Object value);

    Set toSet(Object value);

    Map toMap(Object value);
}
