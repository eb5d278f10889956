/*
 * A Vector that can keep its contents ordered by a stored Comparator. When keep-sorted mode is on
 * and a comparator is set, add, addElement, both remove overloads and setElementAt run the base
 * Vector operation first and then sort the whole vector again. Turning the mode on, or changing
 * the comparator while it is on, sorts at once.
 */
package net.rim.device.api.util;

import java.util.Collections;
import java.util.Vector;

/**
 * Subclass of Vector that supports sorting. When sorting is turned on,
 * the vector is re-sorted after elements are added, removed or replaced.
 */
public class SimpleSortingVector extends Vector<Object>
{
    private Comparator sortComparator;
    /**
     * Becomes true only after setSort's reSort succeeds, so the contents are sorted whenever this
     * mode starts.
     */
    private boolean keepSorted=false;

    public SimpleSortingVector()
    {
        super();
    }

    public SimpleSortingVector(int initialCapacity)
    {
        super(initialCapacity);
    }

    public SimpleSortingVector(int initialCapacity, int capacityIncrement)
    {
        super(initialCapacity, capacityIncrement);
    }

    /**
     * Sorts only when the mode goes from off to on. If no comparator is set, reSort throws before
     * the flag changes, so the mode stays off.
     */
    public void setSort(boolean flag)
    {
        if(!keepSorted && flag) {
            reSort();
        }
        
        keepSorted = flag;
    }

    public void setSortComparator(Comparator comparator)
    {
        // The field is set before the re-sort, so passing null while sorting is on stores null and
        // then throws.
        this.sortComparator = comparator;
        if(keepSorted)
            reSort();
    }

    public void reSort()
    {
        if(sortComparator == null) {
            throw new IllegalStateException("No comparator defined");
        }
        
        // Each call sorts every element again with the comparator, not just the one that changed.
        Collections.sort(this, sortComparator);
    }

    /**
     * @see java.util.Vector#addElement(java.lang.Object)
     */
    public void addElement(Object elem) {
        // The new element is appended at the end, and the full sort then moves it into place.
        super.addElement(elem);
        if(keepSorted && sortComparator != null) {
            reSort();
        }
    }

    /**
     * @see java.util.Vector#add(java.lang.Object)
     */
    public boolean add(Object object) {
        boolean val = super.add(object);
        
        if(keepSorted && sortComparator != null) {
            reSort();
        }
        return val;
    }

    /**
     * @see java.util.Vector#remove(int)
     */
    public synchronized Object remove(int index) {
        Object o = super.remove(index);
        
        if(keepSorted && sortComparator != null) {
             reSort();
        }
        
        return o;
    }

    /**
     * @see java.util.Vector#remove(java.lang.Object)
     */
    public boolean remove(Object object) {
        boolean removed = super.remove(object);
        
        if(keepSorted && sortComparator != null) {
            reSort();
        }
        
       return removed;
    }

    /**
     * @see java.util.Vector#removeElementAt(int)
     */
    public synchronized void removeElementAt(int index) {
        super.removeElementAt(index);
    }

    /**
     * @see java.util.Vector#setElementAt(java.lang.Object, int)
     */
    public synchronized void setElementAt(Object obj, int index) {
        super.setElementAt(obj, index);
        if(keepSorted && sortComparator != null) {
            reSort();            
        }
    }
}
