package net.rim.device.api.util;

/**
 * Helper functions for manipulating listener arrays.
 */
public class ListenerUtilities
{
    /**
     * Add a listener to a list of listeners.
     * @param listeners The array of current listeners
     * @param listener The listener to add to the array.
     * @return A new array with listener added.  This will be the array in
     *  the "listeners" argument if listener is null or if the listener
     *  already exists in "listeners".
     */
    public static Object[] addListener(Object[] listeners, Object listener)
    {
        if(listener == null) {
            return listeners;
        }
        
        int listLen = 0;

        if (listeners != null) {
            listLen = listeners.length;
            // Scan the array to see if the listener is already there.
            for (int i=0;i<listLen;i++) {
                // Comparison is by identity, not equals, so an equal but distinct object is added
                // as a separate listener.
                if (listeners[i] == listener){
                    return listeners;
                }
            }
        }
        // A new array one slot longer is built, so the caller's array is never modified. A null
        // listeners gives a one-element array.
        Object[] newListeners = new Object[listLen+1];
        if (listLen > 0) {
            // Skipped when listeners is null or empty, which keeps arraycopy from receiving a null
            // source.
            System.arraycopy(listeners, 0, newListeners, 0, listeners.length);
        }
        newListeners[listLen] = listener;
        return newListeners;
    } 
    
    /**
     * Remove a listener from a list of listeners.
     * @param listeners The array of current listeners.
     * @param listener The listener to remove from the array.
     * @return A new array with listeners removed (or the "listeners" array
     *  if the listeners array is null, has a zero length, the listener is
     *  null, or it was not in the array to begin with).
     */
    public static Object[] removeListener(Object[] listeners, Object listener)
    {
        // A null listener is never in the array.
        if (listener == null) {
            return listeners;
        }
        // A null array or zero length array means there's no listeners
        // to remove from, just return.
        if (listeners == null || listeners.length == 0) {
            return listeners;
        }
        int listLen = listeners.length;
        // Scan to see if this listener is registered.
        for (int i=0;i<listLen;i++) {
            // If it is, build the array without it.
            if (listeners[i] == listener) {
                // Return a new array to hold the list, but be sure
                // to account that the listener being released
                // is in the list.
                Object[] newListeners = new Object[listLen - 1];
                // Copy all the listeners before this one.
                if (i > 0) {
                	// Entries before index i keep their positions.
                	System.arraycopy(listeners, 0, newListeners, 0, i);
                }
                // Copy any listeners that comes after it.
                if (i < (listLen-1)) {
                	// Entries after i shift down by one. For example, removing index 1 of 4 moves
                	// indices 2 and 3 to 1 and 2.
                	System.arraycopy(listeners, i+1, newListeners, i, listLen-(i+1));
                }
                // Only the first entry identical to listener is removed.
                return newListeners;
            }
        }
        // If the listener is not in the array just return the array.
        return listeners;
    }

    /**
     * Add a listener to a list of listeners.  This is an exact duplicate
     * of addListener().
     * @param listeners The array of current listeners
     * @param listener The listener to add to the array.
     * @return A new array with listener added.  This will be the array in
     *  the "listeners" argument if listener is null or if the listener
     *  already exists in "listeners".
     */
    public static Object[] fastAddListener(Object[] listeners, Object listener)
    {
        // Same rules as addListener: null listeners are ignored, and duplicates are detected by
        // identity.
        return addListener(listeners, listener);
   }
}
