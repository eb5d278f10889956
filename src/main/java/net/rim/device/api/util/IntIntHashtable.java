package net.rim.device.api.util;

import java.util.Hashtable;

/**
 * 
 * Hashtable that maps int keys to int values. 
 * @see net.rim.device.api.util.IntHashtable
 */
public class IntIntHashtable {
    
    private Hashtable<Integer, Integer> table = new Hashtable<>();
    
    /**
     * Return the int value associated with key. Fails if no value is associated with key.
     * @param key the key
     * @return associated value
     */
    public int get(int key) {
        // A missing key yields null, and unboxing it throws NullPointerException, so check
        // containsKey first.
        return table.get(key).intValue();
    }
    
    /**
     * Map key to val, replacing previous entry (if any).
     * @param key The key
     * @param val The value
     */
    public void put(int key, int val) {
        // Any earlier value for key is replaced.
        table.put(key, val);
    }
    
    /**
     * Like a Java Hashtable, here for convenience.
     * @return the number of keys in the hash.
     */
    public int size() {
        return table.size();
    }
    
    /**
     * Return an enumeration of all keys in the hashtable.
     * @return enumeration of keys
     */
    public IntEnumeration keys() {
        return new IntEnumeration(table.keys());
    }
    
    /**
     * Check if the hash contains key
     * @param key the key to check
     * @return true if the hash contains key, return false otherwise.
     */
    public boolean containsKey(int key) {
        return table.containsKey(key);
    }
    
    /**
     * Remove the mapping associated with a key.
     * @param key The key
     */
    public void remove(int key) {
        // Removing a key that is not present has no effect.
        table.remove(Integer.valueOf(key));
    }
    
}
