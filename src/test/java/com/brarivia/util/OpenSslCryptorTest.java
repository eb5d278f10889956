/*
 * Tests two parts of OpenSslCryptor: its PBKDF2 key derivation against fixed vectors, and AES
 * stream encryption in the salted format. Encrypted output must start with the Salted__ marker and
 * decrypt back to the same text. A Base64 text made on the OpenSSL command line must also decrypt.
 * Data without the marker must raise VmCryptoException.
 */
package com.brarivia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;

public class OpenSslCryptorTest {

    /**
     * length is the key length in bytes: 20 gives 40 hex digits and 25 gives 50. Password and salt
     * are turned into bytes as UTF-8.
     */
    private static String pbkdf2(String password, String salt, int iterations, int length) throws Exception {
        return Utilities.bytesToHex(OpenSslCryptor.PBKDF2.deriveKey(password.getBytes("UTF-8"),
                salt.getBytes("UTF-8"), iterations, length, null));
    }

    /**
     * The base64 flag tells openSslAesStreamDecrypt whether the input is Base64 text or raw bytes.
     * The whole result is read and decoded as UTF-8.
     */
    private static String decrypt(byte[] password, byte[] data, boolean base64) throws Exception {
        InputStream in = OpenSslCryptor.openSslAesStreamDecrypt(password, new ByteArrayInputStream(data), base64);
        return new String(in.readAllBytes(), "UTF-8");
    }

    /** RFC 6070 test vectors; the last spans two blocks, as the 32-byte keys do. */
    @Test
    public void pbkdf2MatchesPublishedVectors() throws Exception {
        assertEquals("0c0420aeb2698345cf5eac70bf2d83c965ad8ee6", pbkdf2("password", "salt", 1, 20));
        assertEquals("4b26e5f19ecd8cad1b1bff6b7839d8b12183b633", pbkdf2("password", "salt", 4096, 20));
        assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038",
                pbkdf2("passwordPASSWORDpassword", "saltSALTsaltSALTsaltSALTsaltSALTsalt", 4096, 25));
    }

    @Test
    public void aesStreamsUseTheSaltedFormat() throws Exception {
        byte[] password = "secret".getBytes("UTF-8");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // false asks for raw bytes rather than Base64, so the marker can be read directly from the
        // buffer.
        OutputStream out = OpenSslCryptor.openSslAesStreamEncrypt(password, bytes, false);
        out.write("milk\neggs".getBytes("UTF-8"));
        out.close();
        // The output is only inspected after close, once the stream has been finished.
        assertEquals("Salted__", new String(bytes.toByteArray(), 0, 8, "US-ASCII"));
        assertEquals("milk\neggs", decrypt(password, bytes.toByteArray(), false));

        // OpenSSL's "enc -aes-256-cbc -md md5 -a" output for "milk\neggs" with the password "secret"
        assertEquals("milk\neggs", decrypt(password, "U2HyyDOjM3/mO2DFjYBx3z1bRoJF78HolEVVw71DD+L=".getBytes(), true));

        try {
            // The first eight bytes spell Plain___ instead of the marker, so decryption must be
            // refused.
            decrypt(password, "Plain___saltsaltcipher text here".getBytes(), false);
            fail();
        } catch (OpenSslCryptor.VmCryptoException expected) {
        }
    }
}
