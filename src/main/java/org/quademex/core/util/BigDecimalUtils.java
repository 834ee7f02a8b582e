/*
 * Parses decimal text after trimming, so " 1.50 " gives 1.50 with scale 2.
 */
package org.quademex.core.util;

import java.math.BigDecimal;

/**
 * BigDecimal 工具类
 */
public abstract class BigDecimalUtils {

    public static BigDecimal valueOf(String text) {
        return new BigDecimal(text.trim());
    }
}
