/*
 * Turns a JavaBean into a name-to-value map through java.beans introspection.
 */
package org.quademex.core.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JavaBean 工具类
 */
public abstract class BeanUtils {

    /**
     * The bean's readable properties, name to value, without "class".
     */
    public static Map<String, Object> getBeanMap(Object bean) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        try {
            // Stopping at Object.class leaves out getClass; the LinkedHashMap keeps the order the
            // descriptors come in.
            for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors()) {
                Method reader = property.getReadMethod();
                if (reader != null) {
                    // Write-only properties have no reader and are skipped.
                    map.put(property.getName(), reader.invoke(bean));
                }
            }
        } catch (Exception e) {
            // Any introspection or getter failure is wrapped; a null bean fails here again with
            // NullPointerException.
            throw new IllegalArgumentException(new StringBuilder("can not read bean ").append(bean.getClass().getName()).toString(), e);
        }
        return map;
    }
}
