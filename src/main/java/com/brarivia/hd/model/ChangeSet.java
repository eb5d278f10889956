/*
 * Collects added and removed item names grouped by category name and renders them as text. Each
 * itemAdded or itemRemoved call appends a Change to that category's Vector in call order and
 * increments count, so getSize counts every call, repeats included. toString sorts the categories
 * ignoring case and lists each change indented as "+item" or "-item"; Category.merge fills the set
 * and UpdateMessage builds its detail from this text.
 */
package com.brarivia.hd.model;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.device.api.util.Comparator;
import net.rim.device.api.util.SimpleSortingVector;
import net.rim.device.api.util.StringUtilities;

public class ChangeSet {
    /**
     * Maps a category name to a Vector of Change in the order they were recorded.
     */
    private Hashtable set = new Hashtable();
    int count = 0;

    public ChangeSet(final String string) {
    }

    public int getSize() {
        return count;
    }

    public void itemAdded(final String category, final String item) {
        itemChanged(category, item, true);
        count++;
    }

    public void itemRemoved(final String category, final String item) {
        itemChanged(category, item, false);
        count++;
    }

    private void itemChanged(final String category, final String item, final boolean added) {
        Vector v = (Vector) set.get(category);
        if (v == null) {
            v = new Vector();
            set.put(category, v);
        }
        v.addElement(new Change(item, added));
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        final StringBuffer buf = new StringBuffer();

        final Enumeration names = set.keys();
        final SimpleSortingVector sortedNames = new SimpleSortingVector();
        while (names.hasMoreElements()) {
            sortedNames.addElement(names.nextElement());
        }
        sortedNames.setSortComparator(new Comparator() {
            /**
             * {@inheritDoc}
             */
            public int compare(final Object arg0, final Object arg1) {
                // Keys are category names, compared ignoring case.
                return StringUtilities.compareObjectToStringIgnoreCase(arg0, arg1);
            }
        });
        sortedNames.reSort();
        for (int i = 0; i < sortedNames.size(); i++) {
            final String category = (String) sortedNames.elementAt(i);
            buf.append(category);
            buf.append("\n");
            final Vector changes = (Vector) set.get(category);
            // Category "Food" with milk added then bread removed renders as "Food\n  +milk\n
            // -bread\n".
            for (int j = 0; j < changes.size(); j++) {
                buf.append("  ");
                final Change c = (Change) changes.elementAt(j);
                buf.append(c.added ? "+" : "-");
                buf.append(c.item);
                buf.append("\n");
            }
        }

        return buf.toString();
    }

    /**
     * One recorded entry: the item name and whether it was added (true) or removed (false).
     */
    public static class Change {
        String item;
        boolean added;

        public Change(final String item, final boolean added) {
            this.item = item;
            this.added = added;
        }
    }
}
