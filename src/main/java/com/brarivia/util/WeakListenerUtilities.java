package com.brarivia.util;

import java.lang.ref.WeakReference;

/**
 * Listener lists are arrays of WeakReference held by the caller. Cleared or null slots are reused
 * on add and dropped on pruning.
 */
public class WeakListenerUtilities
{
    /**
     * The caller must keep the returned array, since a new one is made when the list grows. The
     * same array comes back for a null listener, an equal listener already present, or a reused
     * slot.
     */
    public static WeakReference[] addListener(WeakReference[] listeners, Object newListener)
    {
        if (newListener == null)
        {
            return listeners;
        }

        if (listeners == null || listeners.length == 0)
        {
            return new WeakReference[] { new WeakReference(newListener) };
        }

        // See if we can find an empty slot for this, or if the item already exists in the list
        int empty = -1;
        // Scanning downward leaves empty at the lowest free index.
        for (int i = listeners.length - 1; i >= 0; i--)
        {
            if (listeners[i] == null)
            {
                empty = i;
            }
            else
            {
                Object cur = listeners[i].get();
                if (cur == null)
                {
                    empty = i;
                }
                else if (cur.equals(newListener))
                {
                    return listeners;
                }
            }
        }

        // An empty slot was found for us to use
        if (empty != -1)
        {
            listeners[empty] = new WeakReference(newListener);
            return listeners;
        }

        // No empty slot, so grow the list by one
        WeakReference[] newListeners = new WeakReference[listeners.length + 1];
        // Every slot was live in the scan above, so all are copied, but in reverse order. The new
        // listener always goes in the last slot.
        int j = 0;

        for (int i = listeners.length - 1; i >= 0; i--)
        {
            // If the weak reference was not collected, save it in the new list
            if (listeners[i] != null && listeners[i].get() != null)
            {
                newListeners[j++] = listeners[i];
            }
        }

        newListeners[listeners.length] = new WeakReference(newListener);

        return newListeners;
    }

    public static WeakReference[] removeListener(WeakReference[] listeners, Object listener)
    {
        return removeListener(listeners, listener, false);
    }

    /**
     * Clears every entry equal to listener. Without prune the array keeps its length with null
     * holes. With prune the new length is the old length minus the cleared and collected slots.
     */
    public static WeakReference[] removeListener(WeakReference[] listeners, Object listener, boolean prune)
    {
        if (listener == null)
        {
            return listeners;
        }

        if (listeners == null || listeners.length == 0)
        {
            return listeners;
        }

        int matchAndEmptyCount = 0;

        // Clear the matching listener and count the empty or collected slots
        for (int i = listeners.length - 1; i >= 0; i--)
        {
            if (listeners[i] == null)
            {
                matchAndEmptyCount++;
            }
            else
            {
                Object cur = listeners[i].get();
                if (cur == null)
                {
                    matchAndEmptyCount++;
                }
                // if we found the item, clear it
                else if (cur.equals(listener))
                {
                    listeners[i] = null;
                    matchAndEmptyCount++;
                }
            }
        }

        // Only prune if asked to and there are empty slots
        if (!prune || matchAndEmptyCount == 0)
        {
            return listeners;
        }

        WeakReference[] newListeners = new WeakReference[listeners.length - matchAndEmptyCount];
        int j = 0;

        // Copy items we want to keep into new list
        for (int i = listeners.length - 1; i >= 0; i--)
        {
            if (listeners[i] != null)
            {
                Object cur = listeners[i].get();
                // If the weak reference has been collected, skip it
                if (cur == null)
                {
                    continue;
                }
                // Store valid listeners in new array
                newListeners[j++] = listeners[i];
            }
        }

        return newListeners;
    }

    /**
     * Fires from the last index to the first, skipping null and collected entries.
     */
    public static void fireEvent(WeakReference[] listeners, WeakListenerEventGun gun)
    {
        if (listeners == null || listeners.length == 0 || gun == null)
        {
            return;
        }

        // Iterate across all our listeners
        for (int i = listeners.length - 1; i >= 0; i--)
        {
            if (listeners[i] != null)
            {
                Object cur = listeners[i].get();

                // If this listener is still valid, fire our event
                if (cur != null)
                {
                    gun.fireEvent(cur);
                }
            }
        }
    }

    public interface WeakListenerEventGun
    {
        void fireEvent(Object listener);
    }
}
