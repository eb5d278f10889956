package net.rim.device.api.util;

import java.util.Vector;

/**
 * This Vector-like class holds integers.
 */
public class IntVector
{
    /**
     * Elements are stored boxed as Integer.
     */
    Vector<Integer> v;

    /**
     * Create a new, empty, growable vector.
     */
    public IntVector()
    {
        v = new Vector<>();
    }

    /**
     * Create a new, empty, growable vector.
     */
    public IntVector(int initialSize)
    {
        v = new Vector<>(initialSize);
    }

    /**
     * Add an element to the end of this vector
     */
    public void addElement(int elem)
    {
        v.addElement(elem);
    }

    /**
     * @return a new array containing elements in this vector
     */
    public int[] toArray()
    {
        int size = v.size();
        int[] arr = new int[size];
        // Copy order does not affect the result. An empty vector gives a zero-length array.
        for (int i = size - 1; i >= 0; --i)
            arr[i] = v.elementAt(i).intValue();
        return arr;
    }

    /**
     * Get the i'th element
     */
    public int elementAt(int i)
    {
        return v.elementAt(i).intValue();
    }

    /**
     * @return the number of elements in this vector
     */
    public int size()
    {
        return v.size();
    }

    /**
     * Remove all the elements of this vector
     */
    public void removeAllElements()
    {
        v.removeAllElements();
    }

    /**
     * Remove the given element
     * @return true if the given element was present and removed, false otherwise
     */
    public boolean removeElement(int elem)
    {
        // elem is boxed, so this removes the first element equal to that value, not the element at
        // index elem.
        return v.removeElement(elem);
    }

	/**
	 * Increases the capacity of this <code>Vector</code>, if necessary, to ensure
	 * that it can hold at least the number of elements specified by the minimum
	 * capacity argument.
	 *
	 * @param		minCapacity      the desired minimum capacity
	 */
	public void ensureCapacity(int minCapacity) {
	    v.ensureCapacity(minCapacity);
	}

    /**
     * Copies up to the nth first elements into the specified array.
     * @param intArray int array into which the elements will be copied.
     */
    public void copyInto(int[] intArray)
    {
        // Copies only as many elements as both hold. A shorter array truncates, and a longer one
        // keeps its trailing values.
        int min = Math.min(intArray.length, v.size());

        for(int i = 0; i < min; i++)
        {
            intArray[i] = v.elementAt(i).intValue();
        }
    }
}
