/*
 * Supplies this machine's MAC address by walking the network interfaces the JDK reports and
 * returning the first six-byte hardware address that passes a filter. It keeps no state, and
 * initialize and destroy do nothing, so calls need no particular order.
 */
package org.quademex.core.provider.hardware;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.quademex.core.provider.HardwareProvider;

/**
 * 基于JDK1.6 API的硬件提供者
 */
public class HardwareProviderJDK16 implements HardwareProvider {

    @Override
    public byte[] getMACAddress() {
        try {
            final Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                final NetworkInterface nif = networkInterfaces.nextElement();
                final byte[] hardwareAddress = nif.getHardwareAddress();
                // Skips interfaces with no hardware address, addresses that are not exactly six
                // bytes, and addresses whose second byte is 0xFF (-1 as a signed Java byte).
                if (hardwareAddress == null || hardwareAddress.length != 6 || hardwareAddress[1] == -1) {
                    continue;
                }
                return hardwareAddress;
            }
        } catch (SocketException e) {
            throw new RuntimeException("can not find MAC Address", e);
        }
        // Reached when no interface passes the filter, including when the enumeration is empty.
        throw new RuntimeException("can not find MAC Address");
    }

    @Override
    public void initialize() {
        //no thing
    }

    @Override
    public void destroy() {
        //no thing
    }
}
