/*
 * Class helpers: findArrayElementType returns null for a non-array class, and getTargetClass
 * throws NullPointerException on null.
 */
package org.quademex.core.util;

/**
 * Class 工具类
 */
public abstract class ClassUtils {

    /**
     * String[].class gives String.class.
     */
    public static Class findArrayElementType(Class arrayClass) {
        return arrayClass.getComponentType();
    }

    public static Class getTargetClass(Object object) {
        return object.getClass();
    }
}
