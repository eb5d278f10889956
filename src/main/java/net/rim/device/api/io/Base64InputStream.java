package net.rim.device.api.io;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Base64;

/**
 * Reads the bytes of the Base64 text read from the given stream; line breaks in the text are
 * skipped.
 */
public class Base64InputStream extends FilterInputStream
{
    public Base64InputStream(InputStream in)
    {
        super(Base64.getMimeDecoder().wrap(in));
    }
}
