package com.brarivia.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.rim.device.api.io.Base64InputStream;
import net.rim.device.api.io.Base64OutputStream;
import net.rim.device.api.util.Arrays;

/**
 * AES-256-CBC streams in OpenSSL's salted format ("Salted__", an 8-byte salt, then the cipher
 * text), with the key and IV made from the password and salt as OpenSSL's enc command makes them
 * (EVP_BytesToKey with MD5, one round). Also PBKDF2 with HMAC-SHA1 for turning passwords into
 * keys.
 */
public class OpenSslCryptor {

    private static final byte[] SALTED = { 'S', 'a', 'l', 't', 'e', 'd', '_', '_' };
    private static final int SALT_LENGTH = 8;
    private static final int KEY_LENGTH = 32;
    private static final int IV_LENGTH = 16;

    public static class VmCryptoException extends Exception {
        public VmCryptoException(String message) {
            super(message);
        }
    }

    /**
     * Told of PBKDF2's progress: done of total iterations, over all blocks of the key.
     */
    public interface PBKDF2Listener {
        public void PBKDF2Update(int done, int total);
    }

    public static class PBKDF2 {

        private static final int UPDATE_EVERY = 100;

        /**
         * PBKDF2 (RFC 2898) with HMAC-SHA1, giving length bytes. The listener, when given, hears of
         * the progress every 100 iterations and once at the end.
         */
        public static byte[] deriveKey(byte[] password, byte[] salt, int iterations, int length,
                PBKDF2Listener listener) throws VmCryptoException {
            try {
                final Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(password, "HmacSHA1"));
                final int hashLength = mac.getMacLength();
                final int blocks = (length + hashLength - 1) / hashLength;
                final int total = blocks * iterations;
                final byte[] key = new byte[length];
                for (int block = 1; block <= blocks; block++) {
                    mac.update(salt);
                    mac.update(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8),
                            (byte) block });
                    byte[] u = mac.doFinal();
                    final byte[] t = u.clone();
                    for (int i = 1; i < iterations; i++) {
                        u = mac.doFinal(u);
                        for (int j = 0; j < t.length; j++) {
                            t[j] ^= u[j];
                        }
                        if (listener != null && i % UPDATE_EVERY == 0) {
                            listener.PBKDF2Update((block - 1) * iterations + i, total);
                        }
                    }
                    final int offset = (block - 1) * hashLength;
                    System.arraycopy(t, 0, key, offset, Math.min(hashLength, length - offset));
                }
                if (listener != null) {
                    listener.PBKDF2Update(total, total);
                }
                return key;
            } catch (GeneralSecurityException e) {
                throw new VmCryptoException(e.toString());
            } catch (IllegalArgumentException e) {
                // An empty password is no valid HMAC key.
                throw new VmCryptoException(e.toString());
            }
        }
    }

    /**
     * Writes the salted header at once; the cipher text follows as data is written, and close
     * writes the last block. With base64, everything written to out is Base64 text.
     */
    public static OutputStream openSslAesStreamEncrypt(byte[] password, OutputStream out, boolean base64)
            throws IOException, VmCryptoException {
        if (base64) {
            out = new Base64OutputStream(out);
        }
        final byte[] salt = new byte[SALT_LENGTH];
        new SecureRandom().nextBytes(salt);
        out.write(SALTED);
        out.write(salt);
        return new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, password, salt));
    }

    /**
     * Reads the salted header at once and returns the stream of plain text.
     */
    public static InputStream openSslAesStreamDecrypt(byte[] password, InputStream in, boolean base64)
            throws IOException, VmCryptoException {
        if (base64) {
            in = new Base64InputStream(in);
        }
        final byte[] header = new byte[SALTED.length];
        final byte[] salt = new byte[SALT_LENGTH];
        final DataInputStream din = new DataInputStream(in);
        din.readFully(header);
        if (!Arrays.equals(header, SALTED)) {
            throw new VmCryptoException("Not in OpenSSL's salted format");
        }
        din.readFully(salt);
        return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, password, salt));
    }

    private static Cipher cipher(int mode, byte[] password, byte[] salt) throws VmCryptoException {
        try {
            // EVP_BytesToKey: D1 = MD5(password + salt), Dn = MD5(Dn-1 + password + salt), until
            // key and IV are filled.
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            final byte[] keyAndIv = new byte[KEY_LENGTH + IV_LENGTH];
            byte[] d = new byte[0];
            for (int filled = 0; filled < keyAndIv.length; filled += d.length) {
                md5.update(d);
                md5.update(password);
                md5.update(salt);
                d = md5.digest();
                System.arraycopy(d, 0, keyAndIv, filled, Math.min(d.length, keyAndIv.length - filled));
            }
            final Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(keyAndIv, 0, KEY_LENGTH, "AES"),
                    new IvParameterSpec(keyAndIv, KEY_LENGTH, IV_LENGTH));
            return c;
        } catch (GeneralSecurityException e) {
            throw new VmCryptoException(e.toString());
        }
    }
}
