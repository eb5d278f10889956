/*
 * Pins down Utilities' lenient parsers for values that may arrive as strings, numbers or byte
 * arrays, along with hex conversion and splitting on a character. Each parser returns the given
 * default whenever the value cannot be read.
 */
package com.brarivia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void parsesServerValuesHexAndPieces() {
        // safeParseBoolean accepts a Boolean, the strings true and false, numbers where 1 is true
        // and 0 is false, and one-byte arrays read the same way.
        assertTrue(Utilities.safeParseBoolean(Boolean.TRUE, false));
        assertTrue(Utilities.safeParseBoolean("true", false));
        assertFalse(Utilities.safeParseBoolean("false", true));
        assertTrue(Utilities.safeParseBoolean(Integer.valueOf(1), false));
        assertFalse(Utilities.safeParseBoolean(Long.valueOf(0), true));
        assertTrue(Utilities.safeParseBoolean(new byte[] { 1 }, false));
        assertFalse(Utilities.safeParseBoolean(new byte[] { 0 }, true));
        // An unknown string such as maybe gives back the default true, and null gives back the
        // default false.
        assertTrue(Utilities.safeParseBoolean("maybe", true));
        assertFalse(Utilities.safeParseBoolean(null, false));

        assertEquals(1700000000000L, Utilities.safeParseLong("1700000000000", 0));
        assertEquals(7L, Utilities.safeParseLong(Integer.valueOf(7), 0));
        assertEquals(1700000000000L, Utilities.safeParseLong(Long.valueOf(1700000000000L), 0));
        // 12ab is not a decimal number, so the default -1 comes back.
        assertEquals(-1L, Utilities.safeParseLong("12ab", -1));
        // Surrounding spaces are ignored, so " 3 " reads as 3.
        assertEquals(3, Utilities.safeParseInt(" 3 ", 0));
        assertEquals(5, Utilities.safeParseInt(Long.valueOf(5), 0));
        // 1L << 40 is 1099511627776, which does not fit in an int, so the default comes back
        // instead of a truncated value.
        assertEquals(-1, Utilities.safeParseInt(Long.valueOf(1L << 40), -1));
        assertEquals(-1, Utilities.safeParseInt(new Object(), -1));

        // Each byte becomes two lowercase digits with zero padding, so 0x0a gives 0a and 0 gives
        // 00, and hexToBytes reverses this.
        byte[] bytes = { 0x0a, (byte) 0xff, 0, (byte) 0x80 };
        assertEquals("0aff0080", Utilities.bytesToHex(bytes));
        assertArrayEquals(bytes, Utilities.hexToBytes("0aff0080"));

        // Empty pieces are kept, including the trailing one: "a;;b;" gives a, "", b and "".
        assertEquals(Arrays.asList("a", "", "b", ""), Utilities.splitOnChar("a;;b;", ';'));
    }
}
