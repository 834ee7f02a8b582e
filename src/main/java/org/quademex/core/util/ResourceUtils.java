/*
 * Closes a resource and swallows IOException; a RuntimeException from close still propagates, and
 * null is ignored.
 */
package org.quademex.core.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 资源工具类
 */
public abstract class ResourceUtils {

    /**
     * Closes quietly; null is fine.
     */
    public static void closeResource(Closeable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (IOException ignore) {
            }
        }
    }
}
