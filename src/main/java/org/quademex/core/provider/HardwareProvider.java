package org.quademex.core.provider;

/**
 * 硬件信息提供者
 */
public interface HardwareProvider extends Provider {

    /**
     * The six bytes of a network adapter's MAC address; fails with an unchecked exception when
     * none is found.
     */
    byte[] getMACAddress();
}
