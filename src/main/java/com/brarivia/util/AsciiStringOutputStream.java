package com.brarivia.util;

import java.io.OutputStream;

/**
 * The counterpart of AsciiStringInputStream: each byte written becomes one character of the
 * String, and the text is still there after close.
 */
public class AsciiStringOutputStream extends OutputStream {

    private final StringBuffer buffer = new StringBuffer();

    public void write(int b) {
        buffer.append((char) (b & 0xff));
    }

    public String getString() {
        return buffer.toString();
    }
}
