package org.quademex.core.provider;

/**
 * 提供者的公共接口, ProviderFactory 创建后先调用 initialize
 */
public interface Provider {

    /**
     * ProviderFactory calls this once; if it throws, nothing is cached.
     */
    void initialize() throws ProviderConfigurationException;

    void destroy();
}
