package net.rim.device.api.io;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream that hands out its own buffer. The buffer may be longer than the data,
 * so size() says how much of it is written.
 */
public class NoCopyByteArrayOutputStream extends ByteArrayOutputStream
{
    public NoCopyByteArrayOutputStream(int size)
    {
        super(size);
    }

    public byte[] getByteArray()
    {
        return buf;
    }
}
