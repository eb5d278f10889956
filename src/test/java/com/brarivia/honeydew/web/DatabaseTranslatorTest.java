/*
 * Round-trips a small Database through DatabaseTranslator's web string, both plain and encrypted,
 * and checks that a wrong key is refused with BadEncryptionKeyException. The comparison goes
 * through DatabaseTest.text, so categories, items and removed items must all come back.
 * encryptFlag reads a string through the translator's own helpers: Base64 decoding, the fixed
 * prefix, then a header map whose encrypt entry is one byte, 0 for plain and 1 for encrypted.
 */
package com.brarivia.honeydew.web;

import static com.brarivia.hd.model.DatabaseTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brarivia.hd.model.Category;
import com.brarivia.hd.model.Database;
import com.brarivia.hd.model.Item;
import com.brarivia.hd.server.BadEncryptionKeyException;
import com.brarivia.util.AsciiStringInputStream;

import java.io.InputStream;

import net.rim.device.api.io.Base64InputStream;

import org.junit.Test;

public class DatabaseTranslatorTest {

    /**
     * Thirty-two bytes of ASCII text serve as the key for the encrypted round trip.
     */
    private static final byte[] KEY = "0123456789abcdef0123456789abcdef".getBytes();

    /**
     * The sample has an active item, a removed one and a second category, so the round trip also
     * covers the active flags.
     */
    private static Database sample() {
        Database d = new Database();
        Category food = d.getCategoryByName("Food");
        food.addItem(d.getItemByName("Milk"));
        Item eggs = d.getItemByName("Eggs");
        food.addItem(eggs);
        food.removeItem(eggs);
        d.getCategoryByName("Chores").addItem(d.getItemByName("Sweep"));
        return d;
    }

    /** The encrypt flag as the header after the prefix tells it. */
    private static byte[] encryptFlag(String db) throws Exception {
        // The prefix is skipped by reading exactly its length, which leaves the stream at the
        // header that readHeader parses.
        InputStream in = new Base64InputStream(new AsciiStringInputStream(db));
        DatabaseTranslator.readFully(in, DatabaseTranslator.getPrefixBytes().length);
        return (byte[]) DatabaseTranslator.readHeader(in).get(DatabaseTranslator.HEADER_ENCRYPT_KEY);
    }

    @Test
    public void roundTripKeepsCategoriesItemsAndActiveFlagsPlainAndEncrypted() throws Exception {
        Database d = sample();
        String expected = text(d);

        // The plain form takes no key: null is passed both when generating and when parsing.
        String plain = DatabaseTranslator.generateWebDatabaseString(false, null, d);
        assertArrayEquals(new byte[] { 0 }, encryptFlag(plain));
        assertEquals(expected, text(DatabaseTranslator.parseWebDatabaseString(null, plain)));

        String encrypted = DatabaseTranslator.generateWebDatabaseString(true, KEY, d);
        assertArrayEquals(new byte[] { 1 }, encryptFlag(encrypted));
        assertEquals(expected, text(DatabaseTranslator.parseWebDatabaseString(KEY, encrypted)));
    }

    @Test
    public void encryptedDatabaseReadWithAnotherPasswordIsRefused() throws Exception {
        String encrypted = DatabaseTranslator.generateWebDatabaseString(true, KEY, sample());
        try {
            // A different byte string is used as the key. Returning from the parse at all fails
            // the test.
            DatabaseTranslator.parseWebDatabaseString("another password".getBytes(), encrypted);
            fail();
        } catch (BadEncryptionKeyException expected) {
        }
    }
}
