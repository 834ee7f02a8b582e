/*
 * Unchecked, so callers need not declare it; ProviderFactory.getProvider throws it when no
 * implementation is registered for a type.
 */
package org.quademex.core.provider;

/**
 * 提供者未找到或初始化失败
 */
public class ProviderConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 2617395281650427394L;

    public ProviderConfigurationException(String message) {
        super(message);
    }
}
