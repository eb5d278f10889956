package net.rim.device.api.util;

/**
 * Static methods for working with arrays.
 */
public class Arrays
{
    /**
     * Sort the Objects in the value array using the given comparator.
     * @param value The array whose elements are to be sorted
     * @param c The comparator to use
     */
    public static void sort(Object[] value, Comparator c)
    {
        // A null comparator falls back to natural ordering, so the elements must then be
        // Comparable.
        java.util.Arrays.sort(value, c);
    }

    /**
     * Helper method: determines if argument "value" is in array "list". Note that this
     * method relies on the equals() method, so you may need to override equals() if
     * you have custom objects in the list.
     * @param list the list to check
     * @param value the value to check for
     * @return true if value is in list, false if not
     */
    public static boolean contains(Object[] list, Object value)
    {
        if (value == null)
        {
            // Only presence is reported, so scanning from the end makes no difference. An empty
            // list gives false and a null list throws.
            for (int i = list.length - 1; i >= 0; --i)
                if (list[i] == null)
                    return true;
            return false;
        }
        // equals is called on value, not on the elements, so null entries in list are compared
        // without error.
        for (int i = list.length - 1; i >= 0; --i)
            if (value.equals(list[i]))
                return true;
        return false;
    }

    /**
     * Create a new array with the same values in the given array value.
     * 
     * @param value The array to duplicate
     * @return a copy of value
     */
    public static char[] copy(char[] value)
    {
        return value.clone();
    }

    /**
     * Fill an array with a given value.
     * @param value The array to fill
     * @param element The value to fill with
     * @param offset Offset into array to begin filling
     * @param length Number of elements to set
     */
    public static void fill(char[] value, char element, int offset, int length)
    {
        // The end index is exclusive, so offset 2 with length 3 sets indices 2, 3 and 4. Bounds
        // outside the array throw.
        java.util.Arrays.fill(value, offset, offset+length, element);
    }

    /**
     * Perform equality comparison of the two byte arrays first and second.
     * @return true if both arrays are null or identical. false otherwise.  
     */
    public static boolean equals(byte first[], byte second[])
    {
    	boolean result;
    	
    	// Special cases: either one or both arguments are null.
    	if ( first == null ) {
    		result = second == null;
    	} else if ( second == null ) {
    		result = false;
    	} else {
        	// Ok, neither argument is null so compare actual arrays.
    		final int len = first.length;
    		// Arrays of different length are never equal, so elements are compared only when the
    		// lengths match.
    		if ( len == second.length ) {
    			for ( int i = 0; i < len; ++i ) {
    				if ( first[i] != second[i] ) {
    					return false;
    				}
    			}
    			return true;
    		}
    		result = false;
    	}
    	return result;
    }

    /**
     * Sort length integers in the value array starting at index fromIndex.
     */
    public static void sort(int[] a, int fromIndex, int length) {
        // As in fill, the third argument is a count, turned here into the exclusive end index
        // fromIndex+length.
        java.util.Arrays.sort(a, fromIndex, fromIndex+length);
    }

}
