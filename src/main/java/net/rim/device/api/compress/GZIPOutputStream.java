package net.rim.device.api.compress;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes gzip data at the given compression level, from 0 (none) to 9 (best).
 */
public class GZIPOutputStream extends java.util.zip.GZIPOutputStream
{
    public GZIPOutputStream(OutputStream out, int compressionLevel) throws IOException
    {
        super(out);
        def.setLevel(compressionLevel);
    }
}
