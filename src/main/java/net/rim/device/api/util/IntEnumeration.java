package net.rim.device.api.util;

import java.util.Enumeration;

/**
 * An Enumeration that enumerates integers.  Similar to java.util.Enumeration.
 * @see net.rim.device.api.util.IntHashtable#keys
 */
public class IntEnumeration
{
    Enumeration<Integer> real;

    IntEnumeration(Enumeration<Integer> real)
    {
        this.real = real;
    }

    /**
     * Test if there are more elements in the enumeration.
     */
    public boolean hasMoreElements()
    {
        return real.hasMoreElements();
    }

    /**
     * Get the next element in this enumeration.
     */
    public int nextElement()
    {
        // Unboxes the next key. Calling it after the end throws, as the wrapped enumeration does.
        return real.nextElement().intValue();
    }
}
