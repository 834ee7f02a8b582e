/*
 * Hands out one initialized provider per interface: the first getProvider call for a type takes
 * the first ServiceLoader registration, calls initialize and caches it, and later calls return the
 * cached instance.
 */
package org.quademex.core.provider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * 提供者工厂: 每种提供者类型一个已初始化的实例, 由 META-INF/services 中的注册找到
 */
public class ProviderFactory {

    private final Map<Class<?>, Provider> providers = new HashMap<Class<?>, Provider>();

    private ProviderFactory() {
    }

    public static ProviderFactory getInstance() {
        return instance;
    }

    /**
     * Synchronized so two threads asking for the same type cannot both load and initialize one.
     */
    public synchronized <T extends Provider> T getProvider(Class<T> type) {
        Provider provider = providers.get(type);
        if (provider == null) {
            Iterator<T> found = ServiceLoader.load(type, ProviderFactory.class.getClassLoader()).iterator();
            if (!found.hasNext()) {
                throw new ProviderConfigurationException(new StringBuilder("no provider registered for ").append(type.getName()).toString());
            }
            provider = found.next();
            // Initialize comes before caching, so if it throws nothing is stored and the next call
            // tries again.
            provider.initialize();
            providers.put(type, provider);
        }
        return type.cast(provider);
    }

    private static final ProviderFactory instance = new ProviderFactory();
}
