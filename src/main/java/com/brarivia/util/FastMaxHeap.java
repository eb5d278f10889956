package com.brarivia.util;

import java.lang.ref.WeakReference;

/**
 * Array-backed binary max-heap of fixed capacity. The children of k are 2k+1 and 2k+2, and its
 * parent is (k-1)>>1, e.g. k=5 has parent 2.
 */
public class FastMaxHeap {
    protected Object[] objects;
    protected int[] weights;
    protected int size=0;
    protected int maxSize=0;
    private WeakReference copyIAr;
    private WeakReference copyOAr;

    /**
     * Creates heap with given maximum size.
     * @throws IllegalArgumentException if capacity is < 0
     */
    public FastMaxHeap(int capacity) throws IllegalArgumentException {
        if (capacity<0) {
            throw new IllegalArgumentException();
        }

        objects = new Object[capacity];
        weights = new int[capacity];
        maxSize = capacity;
    }

    /**
     * Adds an element and its priority to the heap
     * @throws IllegalArgumentException if there is not enough space
     */
    public void insert(Object newObj,int newWeight) throws IllegalArgumentException {
        if (size>=maxSize) {
            throw new IllegalArgumentException("Overflowed capacity in Heap");
        }
        // Sift up: parents smaller than the new weight move down one level. Equal weights stop the
        // climb, so a tie never displaces an existing entry.
        int k=size++;
        while ((k>0) && (newWeight>weights[(k-1)>>1])) {
            int p=(k-1)>>1;
            objects[k]=objects[p];
            weights[k]=weights[p];
            k=p;
        }
        objects[k]=newObj;
        weights[k]=newWeight;
    }

    /**
     * Removes the biggest element from the heap
     */
    public Object extract() {
        Object topObj; //element with the greatest priority - the root from the heap
        Object bubbleObj; //element to bubble down
        int bubbleWeight;
        int k,l,r;
        if (size>=1) {
            topObj=objects[0];
            // The last entry is taken out and sifted down from the root, which shrinks the heap by
            // one.
            bubbleObj=objects[--size];
            bubbleWeight=weights[size];
            objects[size]=null; //clear the vacated last slot

            k=0;
            while ((l=2*k+1)<size) {
                // When both children have equal weight, the right child is chosen.
                if (((r=2*(k+1))<size) && (weights[l]<=weights[r])) {
                    l=r;
                }
                // Stops as soon as the moved entry is at least as heavy as its larger child.
                if (bubbleWeight>=weights[l]) {
                    break;
                }
                objects[k]=objects[l];
                weights[k]=weights[l];
                k=l;
            }
            objects[k]=bubbleObj;
            weights[k]=bubbleWeight;
            return topObj;
        } else {
            return null; //the heap is empty
        }
    }

    /**
     * Look at the item on top of the heap, but don't remove it
     * @return item on top, or <code>null</code> if the heap is empty.
     */
    public synchronized Object peek() {
        if( size > 0 ) {
            return objects[0];
        }
        return null;
    }

    /**
     * Look at the weight of the item on top of the heap, but don't remove it
     * @return weight of item on top, or <code>-1</code> if the heap is empty.
     */
    public synchronized int peekWeight() {
        if( size > 0 ) {
            return weights[0];
        }
        // -1 is also a legal weight, so use size() to tell an empty heap apart.
        return -1;
    }

    /**
     * Get the heap size.
     * @return The heap size
     */
    public synchronized int size() {
        return size;
    }

    /**
     * Empties the heap (without allocating any extra objects)
     */
    public synchronized void clear() {
        for (int i=0;i<size;i++) {
            objects[i]=null;
            weights[i]=0;
        }
        size=0;
    }

    /*
     * Returns a boolean indicating if the item is in
     * the current queue.
     */
    public boolean hasItem(Object o) {
        // protect against null item
        if (o==null) {
            return false;
        }
        if (size==0) {
            return false;
        }
        // Linear scan using equals().
        for (int i=0;i<size;i++) {
            if (o.equals(objects[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the contained item from the heap if it exists
     * @param o the item to remove
     */
    public synchronized boolean remove(Object o) {
        if (o==null) {
            return false;
        }
        if (size==0) {
            return false;
        }
        int idx=-1;
        int i;
        // Only the first entry equal to o is removed, even if duplicates exist.
        for (i=0;i<size;i++) {
            if (o.equals(objects[i])) {
                idx=i;
                break;
            }
        }
        if (idx>=0) {
            // Scratch arrays come from the weak references when still reachable. Otherwise new
            // ones of maxSize are allocated.
            Object[] oldO=null;
            if (copyOAr!=null) {
                oldO=(Object[])copyOAr.get();
            }
            if (oldO==null) {
                oldO=new Object[maxSize];
            }
            int[] oldI=null;
            if (copyIAr!=null) {
                oldI=(int[])copyIAr.get();
            }
            if (oldI==null) {
                oldI=new int[maxSize];
            }
            System.arraycopy(objects,0,oldO,0,size);
            System.arraycopy(weights,0,oldI,0,size);
            for (i=0;i<size;i++) {
                objects[i]=null;
            }
            int oSize=size;
            size=0;
            // Rebuilds the heap by reinserting every other entry, which costs O(n log n).
            for (i=0;i<oSize;i++) {
                if (i!=idx) {
                    insert(oldO[i],oldI[i]);
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
