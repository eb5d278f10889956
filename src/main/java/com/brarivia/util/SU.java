package com.brarivia.util;

import java.util.Vector;

import net.rim.device.api.util.Comparator;
import net.rim.device.api.util.StringUtilities;

/**
 * Class with static methods for various purposes, such as concatenating
 * strings, basic string manipulation, comparators and URL encoding.
 */
public class SU {

	/*
	 * Arbitrary buffer size used to keep memory as small as possible. A
	 * StringBuffer may assume a large size for a lot of use, because it
	 * implicitly expands. If it becomes larger than this value, it will not be
	 * added to the buffer queue, meaning that it will get discarded instead.
	 */
	public static final int DISCARD_BUFFER_SIZE = 2000;

	/*
	 * Buffer queue, used for not creating too many instances of a StringBuffer.
	 * This causes much fewer calls to the garbage collector than if buffers had to
	 * be generated each time a String concatenation was requested.
	 */
	private static SynchronizedQueue buffers = new SynchronizedQueue(20);

	/**
	 * A null message from the exception is appended as the text "null".
	 */
	public static String exceptionToString(String msg, Exception e) {
		StringBuffer b = getBuffer();

		b.append(msg);
		b.append(" ");
		b.append(e.getClass().getName());
		b.append("/");
		b.append(e.getMessage());

		// The result must be copied out before returnBuffer, since the buffer is cleared and may
		// be handed to another caller.
		String rval = b.toString();
		returnBuffer(b);

		return rval;
	}

	public static String concat(String a1, String a2) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	public static String concat(long a1, String a2) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	public static String concat(int a1, String a2) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	public static String concat(String a1, long a2) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	public static String concat(String a1, int a2) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	public static String concat(
			String a1,
			String a2,
			String a3,
			String a4,
			String a5,
			String a6,
			String a7) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);
		buf.append(a3);
		buf.append(a4);
		buf.append(a5);
		buf.append(a6);
		buf.append(a7);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	public static String concat(String a1, String a2, String a3, String a4, String a5, String a6) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);
		buf.append(a3);
		buf.append(a4);
		buf.append(a5);
		buf.append(a6);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	public static String concat(String a1, String a2, String a3, String a4, String a5) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);
		buf.append(a3);
		buf.append(a4);
		buf.append(a5);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	public static String concat(String a1, String a2, String a3, String a4) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);
		buf.append(a3);
		buf.append(a4);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	public static String concat(String a1, int a2, String a3, String a4) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);
		buf.append(a3);
		buf.append(a4);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	public static String concat(String a1, String a2, String a3) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);
		buf.append(a3);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	public static String concat(String a1, char a2, String a3) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);
		buf.append(a3);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	public static String concat(String a1, long a2, String a3) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);
		buf.append(a3);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	/**
	 * Gets a string buffer from the queue. If no buffer was available in the
	 * queue, a new one will be returned.
	 * 
	 * @return a StringBuffer
	 */
	public static StringBuffer getBuffer() {
		// A null from the pool means no buffer was free; a new one starts with capacity 1000 (half
		// of DISCARD_BUFFER_SIZE).
		StringBuffer buf = (StringBuffer) buffers.pop();
		if (buf == null) {
			buf = new StringBuffer(DISCARD_BUFFER_SIZE / 2);
		}
		return buf;
	}

	/**
	 * Returns a StringBuffer to the buffer queue.
	 * 
	 * @param b
	 *            Buffer to return
	 */
	public static void returnBuffer(StringBuffer b) {
		// Clearing first means the next caller always gets an empty buffer. Capacity is kept, so a
		// buffer that grew past 2000 is dropped rather than pooled.
		b.setLength(0);
		if (b.capacity() <= DISCARD_BUFFER_SIZE) {
			buffers.push(b);
		}
	}

	public static String concat(int a1, String a2, int a3, String a4, String a5, String a6) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);
		buf.append(a3);
		buf.append(a4);
		buf.append(a5);
		buf.append(a6);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	public static String concat(
			String a1,
			int a2,
			String a3,
			int a4,
			String a5,
			String a6,
			String a7) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);
		buf.append(a3);
		buf.append(a4);
		buf.append(a5);
		buf.append(a6);
		buf.append(a7);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	public static String concat(String a1, int a2, String a3, int a4, String a5, String a6) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);
		buf.append(a3);
		buf.append(a4);
		buf.append(a5);
		buf.append(a6);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	public static String concat(int a1, String a2, String a3) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);
		buf.append(a3);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	public static String concat(int a1, String a2, int a3, String a4, String a5) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);
		buf.append(a3);
		buf.append(a4);
		buf.append(a5);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	public static String concat(String a1, long a2, String a3, long a4) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);
		buf.append(a3);
		buf.append(a4);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	public static String concat(int a1, String a2, int a3, String a4) {
		StringBuffer buf = getBuffer();

		buf.append(a1);
		buf.append(a2);
		buf.append(a3);
		buf.append(a4);

		String rval = buf.toString();
		returnBuffer(buf);

		return rval;
	}

	/**
	 * Comparator class that sorts Strings with respect the ascending or
	 * descending order.
	 */
	public static final class StringComparator implements Comparator {

		private boolean inverted = false;

		/**
		 * Creates a comparator that sorts the strings in ascending or
		 * descending order.
		 * 
		 * @param inverted
		 *            true if descending order
		 */
		public StringComparator(boolean inverted) {
			this.inverted = inverted;
		}

		/**
		 * Multiplying by -1 reverses the case-insensitive order, so descending order uses the same
		 * comparison on the same toString values.
		 */
		public int compare(Object o1, Object o2) {
			return this.inverted ? StringUtilities.compareObjectToStringIgnoreCase(o1, o2) * -1
					: StringUtilities.compareObjectToStringIgnoreCase(o1, o2);
		}

	}

	/**
	 * Returns a string comparator, which sorts elements based on their toString
	 * values in case-insensitive lexicographic order. Elements can be of
	 * different types.
	 * 
	 * @param inverted
	 *            Should the order be descending with respect to the natural
	 *            order
	 * @return an initialized string comparator
	 */
	public static final StringComparator getStringComparator(boolean inverted) {
		return new StringComparator(inverted);
	}

	/**
	 * Splits a string into substrings using the new line character as
	 * delimiter. Empty lines will be discarded from the results.
	 * 
	 * @param data
	 *            Data to split
	 * @return the substrings
	 */
	public static Vector splitOnNewlines(String data) {
		Vector v = new Vector();
		StringBuffer buf = getBuffer();

		char c;
		int len = data.length();
		boolean hasData = false;
		for (int i = 0; i < len; ++i) {
			c = data.charAt(i);
			// Runs of '\r' and '\n' yield no empty entries, because a token is only emitted when
			// characters were collected. For example "a\r\n\r\nb" gives "a" and "b".
			if ((c == '\r') || (c == '\n')) {
				if (hasData) {
					v.addElement(buf.toString());
					buf.setLength(0);
					hasData = false;
				}
			}
			else {
				buf.append(c);
				hasData = true;
			}
		}

		if (hasData) {
			/*
			 * Add last token even if it does not end with a newline character.
			 */
			v.addElement(buf.toString());
		}

		// buf is returned to the pool only after its last token is copied out with toString.
		returnBuffer(buf);

		return v;
	}

	static String digits = "0123456789ABCDEF";

	static String notReplaced = ".-*_";

	/**
	 * Encodes a string to URL-type escaped string. Letters, digits and the
	 * characters ".-*_" are kept as-is, spaces become '+' and everything else
	 * is percent-escaped.
	 * 
	 * @param str
	 *            String to encode.
	 * @return an URL-compatible string
	 */
	public static String urlEncode(String str) {
		StringBuffer buf = new StringBuffer(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z'))
					|| ((ch >= '0') && (ch <= '9')) || (notReplaced.indexOf(ch) > -1)) {
				buf.append(ch);
			}
			else if (ch == ' ') {
				buf.append('+');
			}
			else {
				// Bytes come from the platform default encoding, and each one becomes a separate
				// %XY escape in upper-case hex. For example '/' gives "%2F".
				byte[] bytes = new String(new char[] { ch }).getBytes();
				for (int j = 0; j < bytes.length; j++) {
					buf.append('%');
					// The high nibble is masked before shifting, so negative bytes still map to
					// digits 0 to 15.
					buf.append(digits.charAt((bytes[j] & 0xF0) >> 4));
					buf.append(digits.charAt(bytes[j] & 0xF));
				}
			}
		}
		return buf.toString();
	}

	/**
	 * Decodes a percent-escaped HTTP string.
	 * 
	 * @param encoded
	 *            the HTTP URL encoded string
	 * @return its representation as a normal string, or the input string as-is
	 *         if an escape sequence is malformed or incomplete
	 */
	public static String urlDecode(String encoded) {
		if (encoded.indexOf('%') != -1) {
			/*
			 * This is a percent escaped string.
			 */
			char[] strbuf = new char[encoded.length()];
			// Each escaped byte uses three input characters, so length / 3 bytes always suffices.
			// For example "%41%42" has length 6 and needs 2 bytes.
			byte[] buf = new byte[encoded.length() / 3];
			// stri indexes the input and bufi the output; they drift apart because three input
			// characters can become one output character.
			int stri = 0;
			int bufi = 0;
			int d1, d2;
			char c;
			while (stri < encoded.length()) {
				c = encoded.charAt(stri);
				if (c == '+') {
					strbuf[bufi] = ' ';
				}
				else if (c == '%') {
					/*
					 * Consecutive escape sequences are collected into one byte
					 * buffer and decoded together.
					 */
					int bufbufi = 0;
					boolean decoded = false;
					// Needs both hex digits present; a '%' in the last two positions exits the
					// loop with decoded still false.
					while ((stri + 2) < encoded.length()) {
						d1 = Character.digit(encoded.charAt(stri + 1), 16);
						d2 = Character.digit(encoded.charAt(stri + 2), 16);
						// Any non-hex digit after '%' returns the whole input unchanged rather
						// than a partial decode.
						if ((d1 == -1) || (d2 == -1)) {
							/*
							 * Not in valid percent escaping.
							 */
							return encoded;
						}
						buf[bufbufi++] = (byte) (((d1 << 4) + d2));
						stri += 3;
						if (stri < encoded.length()) {
							// Consecutive escapes are gathered so that a multi-byte character
							// split across several escapes decodes as one character.
							if (encoded.charAt(stri) == '%') {
								continue;
							}
						}
						/*
						 * End of the escape run; decode the collected bytes.
						 */
						char[] ch_dec = new String(buf, 0, bufbufi).toCharArray();
						int ch_dec_len = ch_dec.length;
						System.arraycopy(ch_dec, 0, strbuf, bufi, ch_dec_len);
						bufi += ch_dec_len;
						decoded = true;
						break;
					}
					if (!decoded) {
						/*
						 * Incomplete escape sequence at the end of the input.
						 */
						return encoded;
					}
					/*
					 * We skip the general stri increment and bufi increment
					 * here.
					 */
					continue;
				}
				else { /* c != '%' && c != '+' */
					strbuf[bufi] = c;
				}
				stri++;
				bufi++;
			}
			return new String(strbuf, 0, bufi);
		}
		else if (encoded.indexOf('+') != -1) { /* Go to '+' switching */
			char[] str = encoded.toCharArray();
			for (int i = 0; i < str.length; i++) {
				if (str[i] == '+') {
					str[i] = ' ';
				}
			}
			return new String(str);
		}
		else {
			return encoded;
		}
	}
}
