/*
 * Keeps a growable ring buffer of objects that works as a double-ended queue, with every access
 * guarded by one lock object. Items occupy objects from index start for size slots, wrapping past
 * capacity back to index 0, and end points one slot past the last item. The buffer doubles when
 * full until it reaches maxSize; from then on push drops the oldest item and unshift drops the
 * newest. sort and insertItem empty the buffer and refill it through push while still holding the
 * lock, which works because Java monitors are reentrant.
 */
package com.brarivia.util;

import java.util.Vector;

import net.rim.device.api.util.Arrays;
import net.rim.device.api.util.Comparator;

public class SynchronizedQueue {

	private static final int STARTING_CAPACITY = 20;
	private static final int ULTIMATE_MAX_SIZE = 100000;

	private int size = 0;
	private int capacity = STARTING_CAPACITY;
	/**
	 * Hard item limit: the array never grows past it, and once the queue holds this many items,
	 * adds evict an item instead of growing.
	 */
	private int maxSize = ULTIMATE_MAX_SIZE;
	private int start = 0;
	private int end = 0;
	
	private Object mutex = new Object();
	
	Object[] objects;

	public SynchronizedQueue() {
		objects = new Object[capacity];
	}

	/**
	 * A maxSize below the starting capacity shrinks the first array to maxSize, so a queue with
	 * maxSize 5 starts with 5 slots and never grows.
	 */
	public SynchronizedQueue(int maxSize) {
		this.maxSize = maxSize;
		if (maxSize < capacity) {
			objects = new Object[maxSize];
			capacity = maxSize;
		}
		objects = new Object[capacity];
	}

	/**
	 * Exposes the lock so a caller can hold it across several calls, such as a size check followed
	 * by shift, without another thread changing the queue in between.
	 */
	public Object getMonitor() {
		return mutex;
	}

	private void increaseSize() {
		ensureCapacity(capacity * 2);
	}

	/**
	 * Copies the items in queue order into the new array starting at index 0, which undoes any
	 * wrap-around; a request above maxSize is cut down to maxSize.
	 */
	public void ensureCapacity(int newCapacity) {
		synchronized (mutex) {
			if (newCapacity > maxSize) {
				newCapacity = maxSize;
			}
			Object[] newArray = new Object[newCapacity];
			int idx = start;
			for (int i = 0; i < size; i++) {
				newArray[i] = objects[idx];
				if (++idx >= capacity) {
					idx = 0;
				}
			}
			capacity = newCapacity;
			objects = null;
			objects = newArray;
			start = 0;
			end = size;
		}
	}

	public void push(Object o) {
		synchronized (mutex) {
			// Grows only while below maxSize. At maxSize the ring is full and end equals start, so
			// the write below lands on the oldest item, and the else branch then advances start
			// past it.
			if (size == capacity && size < maxSize) {
				increaseSize();
			}
			objects[end] = null;
			objects[end] = o;
			end = (++end >= capacity) ? 0 : end;
			if (size < maxSize) {
				size++;
			} else {
				start = (++start >= capacity) ? 0 : start;
			}
		}
	}

	public void unshift(Object o) {
		synchronized (mutex) {
			if (size == capacity && size < maxSize) {
				increaseSize();
			}
			// start is stepped back before the write because it points at the first item itself.
			// At maxSize this overwrites the newest item, so end is pulled back one slot to match.
			start = (--start < 0) ? capacity - 1 : start;
			objects[start] = null;
			objects[start] = o;
			if (size < maxSize) {
				size++;
			} else {
				end = (--end < 0) ? capacity - 1 : end;
			}
		}
	}

	public Object shift() {
		Object temp;
		synchronized (mutex) {
			if (size > 0) {
				temp = objects[start];
				objects[start] = null;
				start = (++start >= capacity) ? 0 : start;
				size--;
			} else {
				temp = null;
			}
		}
		return temp;
	}

	public Object pop() {
		Object temp;
		synchronized (mutex) {
			if (size > 0) {
				// end points one past the last item, so it is stepped back before the read; from 0
				// it wraps to capacity - 1.
				end = (--end < 0) ? capacity - 1 : end;
				size--;
				temp = objects[end];
				objects[end] = null;
			} else {
				temp = null;
			}
		}
		return temp;
	}

	public Object peek() {
		Object result;
		synchronized (mutex) {
			if (size > 0) {
				result = objects[start];
			} else {
				result = null;
			}
		}
		return result;
	}

	public Object peekEnd() {
		Object result;
		synchronized (mutex) {
			if (size > 0) {
				// Works on a copy so that end itself is left unchanged.
				int i = end;
				result = objects[(--i < 0) ? capacity - 1 : i];
			} else {
				result = null;
			}
		}
		return result;
	}

	public int size() {
		synchronized (mutex) {
			return size;
		}
	}

	public void empty() {
		synchronized (mutex) {
			for (int i = 0; i < capacity; i++) {
				objects[i] = null;
			}
			size = 0;
			start = 0;
			end = 0;
		}
	}

	public Vector getAllAsync() {

		// Not synchronized: the result may be inconsistent if writes are ongoing
		Vector v = new Vector(size);
		int idx = start;
		for (int i = 0; i < size; i++) {
			v.addElement(objects[idx]);
			if (++idx >= capacity) {
				idx = 0;
			}
		}
		return v;

	}

	public Vector getAll() {
		Vector v = new Vector(size);
		getAll(v);
		return v;
	}

	public void getAll(Vector v) {
		synchronized (mutex) {
			// Synchronize the vector creation to ensure that the our size
			// and the inserted items are in sync
			// (other write operations may be ongoing)
			int idx = start;
			for (int i = 0; i < size; i++) {
				v.addElement(objects[idx]);
				if (++idx >= capacity) {
					idx = 0;
				}
			}
		}
	}

	/**
	 * i is an offset from start. Because i is below size and size never exceeds capacity, one
	 * subtraction of capacity is enough to wrap: with capacity 20, start 18 and i 3, slot 1 is
	 * read.
	 */
	public Object elementAt(int i) {
		synchronized (mutex) {
			if (i >= size) {
				return null;
			}
			int idx = start + i;
			return (idx >= capacity) ? objects[idx - capacity] : objects[idx];
		}
	}

	/**
	 * The caller supplies an array with at least size slots; items are written from index 0 in
	 * queue order.
	 */
	public void fillArray(Object[] array) {
		synchronized (mutex) {
			int idx = start;
			for (int i = 0; i < size; i++) {
				array[i] = objects[idx];
				if (++idx >= capacity) {
					idx = 0;
				}
			}
		}
	}

	/**
	 * Delegates to getItem, so a null argument always gives false, whereas indexOf(null) can find
	 * a null item.
	 */
	public boolean hasItem(Object o) {
		return (getItem(o) != null);
	}

	public int indexOf(Object o) {
		synchronized (mutex) {
			if (o == null) {
				for (int i = 0, idx = start; i < size; i++) {
					if (objects[idx] == null) {
						return i;
					}
					if (++idx >= capacity) {
						idx = 0;
					}
				}
			} else {
				for (int i = 0, idx = start; i < size; i++) {
					if (o.equals(objects[idx])) {
						return i;
					}
					if (++idx >= capacity) {
						idx = 0;
					}
				}
			}
			return -1;
		}
	}

	public Object getItem(Object o) {
		synchronized (mutex) {
			if (o == null) {
				return null;
			}
			for (int i = 0, idx = start; i < size; i++) {
				if (o.equals(objects[idx])) {
					return objects[idx];
				}
				if (++idx >= capacity) {
					idx = 0;
				}
			}
			return null;
		}
	}

	/**
	 * Holding the lock across the whole rebuild keeps other threads from seeing the queue half
	 * emptied; empty resets start to 0, so the sorted items refill slots from 0 onward.
	 */
	public void sort(Comparator c) {
		synchronized (mutex) {
			int mySize = size;
			Object[] array = new Object[mySize];
			fillArray(array);
			empty();
			Arrays.sort(array, c);
			for (int i = 0; i < mySize; i++) {
				push(array[i]);
			}
		}
	}

	/**
	 * Index 0 uses unshift and any index at or past size uses push. Other indexes rebuild the
	 * queue: inserting x at 1 into a,b,c pushes a, then x just before b, then b and c, which gives
	 * a,x,b,c.
	 */
	public void insertItem(Object o, int index) {
		synchronized (mutex) {
			if (index >= size) {
				push(o);
				return;
			}
			if (index == 0) {
				unshift(o);
				return;
			}
			int mySize = size;
			Object[] array = new Object[mySize];
			fillArray(array);
			empty();
			for (int i = 0; i < mySize; i++) {
				if (i == index) {
					push(o);
				}
				push(array[i]);
			}
		}
	}

	/**
	 * Removes every item equal to o and returns how many were removed.
	 */
	public int removeItem(Object o) {
		synchronized (mutex) {
			int numDel = 0;
			// After a removal the same slot holds the next item, so only advance on a miss
			for (int i = 0, idx = start; i < size;) {
				if (o.equals(objects[idx])) {
					int idxA = idx;
					// Each later item moves one slot toward the match, wrapping at capacity; the
					// freed last slot is then cleared and end is stepped back by one.
					for (int j = i; j < size - 1; j++) {
						objects[idxA] = objects[(((idxA + 1) >= capacity) ? 0
								: idxA + 1)];
						if (++idxA >= capacity) {
							idxA = 0;
						}
					}
					objects[idxA] = null;
					size--;
					end = (--end < 0) ? capacity - 1 : end;
					numDel++;
				} else {
					if (++idx >= capacity) {
						idx = 0;
					}
					i++;
				}
			}
			return numDel;
		}
	}

}
