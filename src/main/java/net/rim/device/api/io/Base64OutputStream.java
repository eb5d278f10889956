package net.rim.device.api.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Writes the Base64 text of the bytes written to it. close writes the last group and its padding.
 */
public class Base64OutputStream extends FilterOutputStream
{
    public Base64OutputStream(OutputStream out)
    {
        super(Base64.getEncoder().wrap(out));
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        out.write(b, off, len);
    }
}
