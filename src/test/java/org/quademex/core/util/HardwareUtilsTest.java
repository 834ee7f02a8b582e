/*
 * Checks that hardware lookups go through the provider factory. Looking up the hardware provider
 * type gives the JDK16 implementation, and repeated lookups return the same instance. The MAC
 * address helper returns that provider's six bytes. Asking for a provider type with nothing
 * registered throws a configuration exception that names the type.
 */
package org.quademex.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.quademex.core.provider.HardwareProvider;
import org.quademex.core.provider.Provider;
import org.quademex.core.provider.ProviderConfigurationException;
import org.quademex.core.provider.ProviderFactory;
import org.quademex.core.provider.hardware.HardwareProviderJDK16;

class HardwareUtilsTest {

    /**
     * A provider type with nothing registered for it, so the factory lookup must fail.
     */
    public interface UnregisteredProvider extends Provider {
    }

    @Test
    void macAddressComesFromTheRegisteredProvider() {
        HardwareProvider provider = ProviderFactory.getInstance().getProvider(HardwareProvider.class);
        assertInstanceOf(HardwareProviderJDK16.class, provider);
        // A second lookup returns the same object, so the factory keeps one provider for each
        // type.
        assertSame(provider, ProviderFactory.getInstance().getProvider(HardwareProvider.class));
        byte[] mac = HardwareUtils.getMACAddress();
        assertEquals(6, mac.length);
        // A fresh JDK16 provider gives the same bytes, which shows that the helper reads the
        // address through that provider.
        assertArrayEquals(new HardwareProviderJDK16().getMACAddress(), mac);
    }

    @Test
    void typeWithoutProviderFailsNamingIt() {
        ProviderConfigurationException e = assertThrows(ProviderConfigurationException.class,
                () -> ProviderFactory.getInstance().getProvider(UnregisteredProvider.class));
        // The message holds the full binary name, here
        // "org.quademex.core.util.HardwareUtilsTest$UnregisteredProvider".
        assertTrue(e.getMessage().contains(UnregisteredProvider.class.getName()));
    }
}
