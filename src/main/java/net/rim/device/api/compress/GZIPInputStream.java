package net.rim.device.api.compress;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads gzip data. The gzip header is read on the first read, not in the constructor, so a stream
 * that is no gzip data fails where its content is read.
 */
public class GZIPInputStream extends InputStream
{
    private final InputStream in;
    private java.util.zip.GZIPInputStream gzip;

    public GZIPInputStream(InputStream in)
    {
        this.in = in;
    }

    private InputStream gzip() throws IOException
    {
        if (gzip == null)
        {
            gzip = new java.util.zip.GZIPInputStream(in);
        }
        return gzip;
    }

    public int read() throws IOException
    {
        return gzip().read();
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        return gzip().read(b, off, len);
    }

    public void close() throws IOException
    {
        (gzip == null ? in : gzip).close();
    }
}
