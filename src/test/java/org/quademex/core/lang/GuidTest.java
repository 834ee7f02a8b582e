/*
 * Tests of Guid: new values differ and round-trip through text, every accepted text form and the
 * 16-byte form give one value, the B, D, N and P formats print as expected, ordering uses signed
 * fields, and malformed input is refused with IllegalArgumentException.
 */
package org.quademex.core.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GuidTest {

    /**
     * Dashed lowercase text; the other forms below are built from it.
     */
    private static final String dashed = "bc41e40c-678a-4d95-1e99-5e8a08580f25";

    @Test
    void newGuidsDiffer() {
        Guid first = new Guid();
        Guid second = new Guid();
        assertNotEquals(first, second);
        assertNotEquals(Guid.Empty, first);
        assertEquals(first, new Guid(first.toString()));
        assertEquals("00000000-0000-0000-0000-000000000000", Guid.Empty.toString());
    }

    @Test
    void everyTextFormParsesToTheSameValue() {
        Guid guid = new Guid(dashed);
        // Braces and uppercase digits are accepted.
        assertEquals(guid, new Guid("{" + dashed.toUpperCase() + "}"));
        assertEquals(guid, new Guid("bc41e40c678a4d951e995e8a08580f25"));
        // The brace-and-0x form, with spaces after the commas.
        assertEquals(guid, new Guid("{0xbc41e40c, 0x678a, 0x4d95, {0x1e, 0x99, 0x5e, 0x8a, 0x08, 0x58, 0x0f, 0x25}}"));
        // Hash codes do not depend on the case of the text a value was parsed from.
        assertEquals(guid.hashCode(), new Guid(dashed.toUpperCase()).hashCode());
        // Bytes are taken in the same order as the digits of the text.
        assertEquals(guid, new Guid(new byte[]{(byte) 0xbc, 0x41, (byte) 0xe4, 0x0c, 0x67, (byte) 0x8a, 0x4d, (byte) 0x95,
                0x1e, (byte) 0x99, 0x5e, (byte) 0x8a, 0x08, 0x58, 0x0f, 0x25}));
    }

    @Test
    void formatsBDNP() {
        Guid guid = new Guid(dashed);
        assertEquals("{" + dashed + "}", guid.toString("B"));
        // Format letters work in lowercase, and D is what plain toString gives.
        assertEquals(dashed, guid.toString("d"));
        assertEquals(dashed, guid.toString());
        assertEquals(dashed.replace("-", ""), guid.toString("N"));
        assertEquals("(" + dashed + ")", guid.toString("P"));
        // An unknown format letter is refused.
        assertThrows(IllegalArgumentException.class, () -> guid.toString("X"));
    }

    @Test
    void comparesFieldsAsSignedValues() {
        Guid low = new Guid("7fffffff-0000-0000-0000-000000000000");
        Guid high = new Guid("80000000-0000-0000-0000-000000000000");
        // 0x80000000 read as a signed int is negative, so it sorts below 0x7fffffff.
        assertTrue(high.compareTo(low) < 0);
        assertTrue(low.compareTo(Guid.Empty) > 0);
    }

    @Test
    void malformedTextIsRejected() {
        // In order: a digit short, a wrong separator, non-hex digits, an unclosed brace, a stray
        // g, 30 digits, a three-digit byte, trailing text, too few bytes, and a field without 0x.
        String[] malformed = {
            "bc41e40c-678a-4d95-1e99-5e8a08580f2",
            "bc41e40c-678a-4d95-1e99_5e8a08580f25",
            "bc41e40c-678a-4d95-1e99-5e8a08580fzz",
            "{bc41e40c-678a-4d95-1e99-5e8a08580f25",
            "bc41e40c678a4d951e995e8a08580f2g",
            "bc41e40c678a4d951e995e8a08580f",
            "{0xbc41e40c,0x678a,0x4d95,{0x1e,0x99,0x5e,0x8a,0x08,0x58,0x0f,0x125}}",
            "{0xbc41e40c,0x678a,0x4d95,{0x1e,0x99,0x5e,0x8a,0x08,0x58,0x0f,0x25}}x",
            "{0xbc41e40c,0x678a,0x4d95,{0x1e,0x99}}",
            "{bc41e40c,0x678a,0x4d95,{0x1e,0x99,0x5e,0x8a,0x08,0x58,0x0f,0x25}}",
        };
        for (String text : malformed) {
            assertThrows(IllegalArgumentException.class, () -> new Guid(text), text);
        }
        assertThrows(IllegalArgumentException.class, () -> new Guid((String) null));
        // Fifteen bytes is one short of a Guid.
        assertThrows(IllegalArgumentException.class, () -> new Guid(new byte[15]));
    }
}
