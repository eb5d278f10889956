/*
 * Checks DatabaseCatalog's text form and its merge. Entries are comma-separated pairs of a hex id
 * and a hex value, and the non-hex entry zz is dropped. hasSeen holds for the stored value but not
 * for a larger one. Merge adds ids it lacks and keeps the larger value for ids both sides share.
 */
package com.brarivia.honeydew.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DatabaseCatalogTest {

    @Test
    public void textRoundTripAndMergeKeepTheLargerDate() {
        DatabaseCatalog cat = new DatabaseCatalog(
                new DatabaseCatalog("1a:18f3e2a0b11,zz:100,2:18f00000000").toString());
        assertEquals(2, cat.size());
        assertTrue(cat.hasSeen(0x1a, 0x18f3e2a0b11L));
        assertFalse(cat.hasSeen(0x1a, 0x18f3e2a0b12L));

        cat.merge(new DatabaseCatalog("1a:18f00000000,2:18f3e2a0b11,3:18f00000000"));
        assertEquals(3, cat.size());
        assertTrue(cat.hasSeen(0x1a, 0x18f3e2a0b11L));
        assertTrue(cat.hasSeen(2, 0x18f3e2a0b11L));
        assertFalse(cat.hasSeen(2, 0x18f3e2a0b12L));
        assertTrue(cat.hasSeen(3, 0x18f00000000L));
    }
}
