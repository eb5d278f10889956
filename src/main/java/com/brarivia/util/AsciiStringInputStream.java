package com.brarivia.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that turns a String into an ASCII InputStream, mapping it 1-1
 * with the String.
 */
public class AsciiStringInputStream extends InputStream {

    private String string;
    private int offset = 0;
    private int length = 0;

    public AsciiStringInputStream(String str) {
        string = str;
        // A null string gives length 0, so every read reports end of stream.
        if (null != string) {
            length = string.length();
        }
    }

    public int read() throws IOException {
        if (offset >= length) {
            return -1;
        }

        return string.charAt(offset++) & 0xFF;
    }

    public int read(byte[] b, int off, int len) throws IOException {

        // a request for zero bytes returns 0
        if (len <= 0) {
            return 0;
        }

        if (offset >= length) {
            // Return -1 to signal end of the stream.
            return -1;
        }

        // Example: length 10, offset 7, len 5 copies 3 bytes and returns 3. The cast keeps only
        // the low 8 bits of each char.
        int copyCount = Math.min(len, length - offset);
        int offDelta = 0;
        while (copyCount-- > 0) {
            b[off + offDelta] = (byte) string.charAt(offset++);
            offDelta++;
        }

        return offDelta;
    }

    public void close() throws IOException {
        // After close every read returns -1.
        string = null;
        offset = 0;
        length = 0;

    }
}
