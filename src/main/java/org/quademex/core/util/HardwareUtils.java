/*
 * The MAC address comes from the HardwareProvider that ProviderFactory loads on first use, so a
 * missing registration throws ProviderConfigurationException; the local address is the local
 * host's raw address bytes.
 */
package org.quademex.core.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.quademex.core.provider.HardwareProvider;
import org.quademex.core.provider.ProviderFactory;

/**
 * 硬件信息工具类
 */
public abstract class HardwareUtils {

    public static byte[] getMACAddress() {
        return ProviderFactory.getInstance().getProvider(HardwareProvider.class).getMACAddress();
    }

    public static byte[] getLocalAddress() throws UnknownHostException {
        return InetAddress.getLocalHost().getAddress();
    }
}
