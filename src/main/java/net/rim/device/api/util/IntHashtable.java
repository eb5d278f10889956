package net.rim.device.api.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * java.util.Hashtable, except that integers are used as keys.
 */
public class IntHashtable
{
    /**
     * Keys are boxed to Integer. Hashtable rejects null values, so put with a null elem throws.
     */
    Hashtable<Integer, Object> hash;

    /**
     * Create a new IntHashtable 
     */
    public IntHashtable()
    {
        hash = new Hashtable<>();
    }

    /**
     * Create a new IntHashtable with the provided capacity 
     */
    public IntHashtable(int capacity)
    {
        hash = new Hashtable<>(capacity);
    }


    /**
     * Put an item with a given key
     * @param key Key to put this item under
     * @param elem The value associated with this key
     */
    public void put(int key, Object elem)
    {
        hash.put(key, elem);
    }

    /**
     * Get the value associated with key key
     * @param key Test if this class has a value associated with this key
     */
    public Object get(int key)
    {
        // Null values cannot be stored, so a null result means the key is absent.
        return hash.get(key);
    }

    /**
     * Test if this object has a value associated with a key
     * @param key Test if this class has a value associated with this key
     */
    public boolean containsKey(int key)
    {
        return hash.containsKey(key);
    }

    /**
     * Remove the value associated with a key.
     * @param key The key whose elements are to be removed
     */
    public Object remove(int key)
    {
        // Returns the value that was removed, or null if key had no mapping.
        return hash.remove(Integer.valueOf(key));
    }

    /**
     * Get a list of the existing keys.
     * @return An IntEnumeration of keys
     */
    public IntEnumeration keys()
    {
        // The keys come straight from the hashtable, and their order is unspecified.
        return new IntEnumeration(hash.keys());
    }

    /**
     * Get a list of the elements.
     * @return An Enumeration of elements
     */
    public Enumeration elements()
    {
        return hash.elements();
    }

    /**
     * @return The number of elements associated with this object.
     */
    public int size()
    {
        return hash.size();
    }

    /**
     * Write the keys of this hashtable into the provided array
     * @param arr Array where the keys will be written
     */
    public void keysToArray(int[] arr)
    {
        Enumeration<Integer> e = hash.keys();
        int len = arr.length;
        // Writes at most arr.length keys. If the array is longer than size(), the remaining slots
        // keep their old contents.
        for (int i = 0; i < len && e.hasMoreElements(); i++)
            arr[i] = e.nextElement().intValue();
    }

}
