/*
 * Tests of UUID: new values print as 36 characters with a 1 leading the third group and parse back
 * equal, the two-long constructor lays its halves out in order, and ordering follows the
 * constructor values.
 */
package org.quademex.core.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UUIDTest {

    @Test
    void printsAndParsesBack() {
        UUID uuid = new UUID();
        String text = uuid.toString();
        assertEquals(36, text.length());
        // Lowercase groups of 8, 4, 4, 4 and 12 digits, the third beginning with 1.
        assertTrue(text.matches("[0-9a-f]{8}-[0-9a-f]{4}-1[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"), text);
        UUID parsed = new UUID(text);
        assertEquals(uuid, parsed);
        assertEquals(uuid.getClock(), parsed.getClock());
        assertEquals(uuid.hashCode(), parsed.hashCode());
        assertNotEquals(new UUID(), new UUID());
    }

    @Test
    void layoutAndNegativeHalvesSurviveTheRoundTrip() {
        UUID uuid = new UUID(0x0123456789abcdefL, 0xfedcba9876543210L);
        // The first long fills the first three groups and the second the last two, even though the
        // second is negative.
        assertEquals("01234567-89ab-cdef-fedc-ba9876543210", uuid.toString());
        assertEquals(uuid, new UUID(uuid.toString()));
    }

    @Test
    void ordersByTimeThenClock() {
        UUID earlier = new UUID(1000L);
        UUID later = new UUID(2000L);
        assertTrue(earlier.compareTo(later) < 0);
        assertTrue(later.compareTo(earlier) > 0);
        // Values built from a single long share the same clock.
        assertEquals(earlier.getClock(), later.getClock());
        // With equal first halves, the second half decides.
        assertTrue(new UUID(5, 1).compareTo(new UUID(5, 2)) < 0);
        assertEquals(0, earlier.compareTo(new UUID(1000L)));
    }
}
