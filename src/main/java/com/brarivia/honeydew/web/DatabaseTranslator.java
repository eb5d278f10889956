/*
 * Converts a Database to and from a Base64 text. The decoded bytes are the UTF-8 prefix "HD_DB", a
 * small key/value header, then a gzip stream that is AES-encrypted when the header's encrypt flag
 * is set. Inside the gzip stream a UTF-encoded "HD_DB" comes before the database data. The writer
 * and parser must agree on this order.
 */
package com.brarivia.honeydew.web;

import com.brarivia.hd.model.Database;
import com.brarivia.hd.server.BadEncryptionKeyException;
import com.brarivia.util.AsciiStringInputStream;
import com.brarivia.util.AsciiStringOutputStream;
import com.brarivia.util.OpenSslCryptor;
import com.brarivia.util.Utilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import net.rim.device.api.compress.GZIPInputStream;
import net.rim.device.api.compress.GZIPOutputStream;
import net.rim.device.api.io.Base64InputStream;
import net.rim.device.api.io.Base64OutputStream;
import net.rim.device.api.util.Arrays;
import net.rim.device.api.util.IntHashtable;

/**
 * Responsible for converting database objects to/from WebDatabase strings
 *
 */
public class DatabaseTranslator {


	public static final int HEADER_VERSION_KEY = 1;
	public static final int HEADER_ENCRYPT_KEY = 2;
	public static String DB_PREFIX = "HD_DB";
	public static int DB_VERSION = 1;
	public static final int HEADER_VERSION = 1;

	/**
	 * Streams are stacked so each write passes through DataOutput, gzip, optional encryption, then
	 * Base64 into the ASCII string buffer.
	 */
	public static String generateWebDatabaseString(boolean encrypt, byte[] localPassword,
			Database d) throws IOException, OpenSslCryptor.VmCryptoException {
		AsciiStringOutputStream asos = new AsciiStringOutputStream();
		Base64OutputStream b64os = new Base64OutputStream(asos);
		// write prefix
		b64os.write(getPrefixBytes());
		// write header
		writeHeader(b64os, encrypt);
		// encryption
		OutputStream encStream;
		if (encrypt) {
			encStream = OpenSslCryptor.openSslAesStreamEncrypt(localPassword,
					b64os, false);
		} else {
			encStream = b64os;
		}
		// gzip
		GZIPOutputStream gzos = new GZIPOutputStream(encStream, 0);
		DataOutputStream dos = new DataOutputStream(gzos);
		dos.writeUTF(DB_PREFIX);
		Database.toDataStream(dos, d, false);

		// Flushed from the innermost stream outward so that buffered bytes reach the string.
		dos.flush();
		gzos.flush();
		encStream.flush();
		b64os.flush();
		asos.flush();

		// Closes the chain beneath it before the string is taken.
		dos.close();

		return asos.getString();
	}

	/**
	 * Writes 'H', a count of 2 settings, then for each setting a two-byte key, a two-byte length
	 * of 1 and one value byte (version, then the encrypt flag), and a closing 'H'.
	 */
	public static void writeHeader(OutputStream os, boolean encrypt) throws IOException {
		os.write(72); // 'H'
		os.write(2); // header size
		os.write(0);
		os.write(HEADER_VERSION_KEY);
		os.write(0);
		os.write(1);
		os.write(HEADER_VERSION);
		os.write(0);
		os.write(HEADER_ENCRYPT_KEY);
		os.write(0);
		os.write(1);
		os.write(encrypt ? 1 : 0);
		os.write(72); // 'H'
	}

	/**
	 * Reads any number of settings up to 255, mapping each key to its raw value bytes; a missing
	 * opening or closing 'H' or a truncated stream throws IOException.
	 */
	public static IntHashtable readHeader(InputStream is) throws IOException {
		{
			int firstInt = is.read();
			if (firstInt != 72) throw new IOException("Header does not begin with 'H'");
		}
		IntHashtable hash = new IntHashtable();
		{
			int numSettings = is.read();
			if (numSettings < 0) throw new IOException("Incomplete header");
			for(int i=0; i<numSettings; i++) {
				int key = readUnsignedShort(is);
				int valLen = readUnsignedShort(is);
				byte[] value = readFully(is, valLen);
				hash.put(key, value);
			}
		}
		{
			int lastInt = is.read();
			if (lastInt != 72) throw new IOException("Header does not end with 'H'");
		}
		return hash;
	}

	/**
	 * Big-endian: bytes 0x01 and 0x02 give 258.
	 */
	public static int readUnsignedShort(InputStream is) throws IOException {
		final int highKeyByte = is.read();
		final int lowKeyByte = is.read();
		if (highKeyByte < 0 || lowKeyByte < 0) {
			throw new IOException("Incomplete header");
		}
		return (highKeyByte << 8) | lowKeyByte;
	}

	public static byte[] getPrefixBytes() throws UnsupportedEncodingException {
		return DB_PREFIX.getBytes("UTF-8");
	}

	/**
	 * Reverses the writer: it checks the prefix, reads the header, decrypts only if it is flagged,
	 * then unzips and checks the inner prefix before reading the database.
	 */
	public static Database parseWebDatabaseString(byte[] localPassword, String db) throws IOException,
			OpenSslCryptor.VmCryptoException {
		final AsciiStringInputStream is = new AsciiStringInputStream(db);
		final Base64InputStream b64is = new Base64InputStream(is);
		// read prefix
		byte[] prefixBytes = getPrefixBytes();
		byte[] incomingPrefix = readFully(b64is, prefixBytes.length);
		if (!Arrays.equals(prefixBytes, incomingPrefix)) {
			throw new IOException("Prefix doesn't match expected");
		}

		// read header
		IntHashtable headerHash = readHeader(b64is);
		boolean encrypt = Utilities.safeParseBoolean(headerHash.get(HEADER_ENCRYPT_KEY), false);
		// decrypt
		final InputStream encStream;
		if (encrypt) {
			encStream = OpenSslCryptor.openSslAesStreamDecrypt(localPassword, b64is, false);
		} else {
			encStream = b64is;
		}
		// gzip
		final GZIPInputStream gzis = new GZIPInputStream(encStream);
		DataInputStream dis = new DataInputStream(gzis);
		String dbPrefix = null;
		try {
			// A read failure leaves dbPrefix null, so the check below reports it.
			dbPrefix = dis.readUTF();
		} catch (Exception e) {
		}
		// With a wrong password the decrypted bytes do not yield the inner prefix, so an encrypted
		// mismatch is reported as a bad key rather than corruption.
		if (!DB_PREFIX.equals(dbPrefix)) {
			if (encrypt) {
				throw new BadEncryptionKeyException("Database encrypted using different password");
			}
			throw new IOException("DB Prefix missing or corrupted");
		}

		// end error checking
		Database d = Database.fromDataStream(dis);
		try {
			dis.close();
		} catch (Exception e) {
		}
		try {
			is.close();
		} catch (Exception e) {
		}

		return d;
	}


	/**
	 * Loops because read may return fewer bytes than asked for; the end of the stream throws
	 * IOException, and a length of 0 reads nothing.
	 */
	public static byte[] readFully(InputStream is, int len) throws IOException {
		if (len == 0) return new byte[0];
		byte[] b = new byte[len];
		for(int offset=0; offset<len;) {
			int read = is.read(b, offset, len - offset);
			if (read < 0) throw new IOException("Incomplete header");
			offset += read;
		}
		return b;
	}


}
