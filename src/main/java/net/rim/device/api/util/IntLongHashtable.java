package net.rim.device.api.util;

import java.util.Hashtable;

/**
 * net.rim.device.api.util.IntHashtable, except that longs are used as values.
 */
public class IntLongHashtable
{
    private Hashtable<Integer, Long> table = new Hashtable<>();

    /**
     * @return an IntEnumeration of the keys
     */
    public IntEnumeration keys()
    {
        return new IntEnumeration(table.keys());
    }

    /**
     * Gets value associated with key key. Throws an exception if there
     * are no values associated with key.
     * @param key Key whose value is to be returned
     */
    public long get(int key)
    {
        // A missing key yields null, and unboxing it throws NullPointerException. That is the
        // exception the description refers to.
        return table.get(key).longValue();
    }

    /**
     * Determines if the hashtable has values associated with key key
     * @param key Test if this class has values with this key
     */
    public boolean containsKey(int key)
    {
        return table.containsKey(key);
    }

    /**
     * @return The number of keys contained in the hashtable.
     */
    public int size()
    {
        return table.size();
    }

    /**
     * Adds a mapping between key and value, replacing the old value, if any.
     * @param key Key to use for this value
     * @param value Value to put
     */
    public void put(int key, long value)
    {
        // Any earlier value for key is replaced. Both key and value are stored boxed.
        table.put(key, value);
    }
}
