/*
 * Tracks which Items belong to a named category, keeping every item ever added in allItems and the
 * currently present subset in activeItems, both keyed by Item.hashCode and sharing the same
 * CategoryItem objects. addItem and removeItem stamp CategoryItem times so that merge can
 * reconcile a local and a remote copy: for each item active on only one side,
 * CategoryItem.shouldHave weighs the later add or delete time, the local tables are updated, each
 * change is recorded in a ChangeSet, and the return value says whether the remote copy needs
 * changes too. toDataStream and fromDataStream write and read the full item table followed by the
 * hashes of the active ones, which must refer to items read just before. The comparators and
 * getAllItems order items and categories for display, and toStringBuffer renders a text listing.
 */
package com.brarivia.hd.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.device.api.util.Arrays;
import net.rim.device.api.util.Comparator;
import net.rim.device.api.util.IntHashtable;
import net.rim.device.api.util.IntIntHashtable;
import net.rim.device.api.util.StringUtilities;

public class Category {

    /**
     * Sort modes accepted by getAllItems; any other value leaves the array in hash-table
     * enumeration order.
     */
    public static final int SORT_MODE_NONE = 0;
    public static final int SORT_MODE_NAME = 1;
    public static final int SORT_MODE_USE_COUNT = 2;
    public static final int SORT_MODE_IN_USE_THEN_NAME = 3;

    /**
     * Time of the most recent addItem; stored in streams and read back only from version 2 on.
     */
    private long lastUsed = 0;
    /**
     * Subset of allItems currently in the category, holding the same CategoryItem instances under
     * the same item-hash keys.
     */
    private IntHashtable activeItems = new IntHashtable();
    /**
     * Keeps removed items too, so their deletion times stay available to merge and to the deleted
     * listing in toStringBuffer.
     */
    private IntHashtable allItems = new IntHashtable();
    private String name;

    public Category(final String p_name) {
        name = p_name;
    }

    /**
     * Reuses the existing CategoryItem when the item was added before, so its version keeps
     * counting and its deletion history survives; adding an already active item bumps version and
     * lastAdded again.
     */
    public void addItem(final Item p_item) {
        lastUsed = System.currentTimeMillis();
        CategoryItem itm = (CategoryItem) allItems.get(p_item.hashCode());

        if (itm == null) {
            itm = new CategoryItem(p_item);
            allItems.put(p_item.hashCode(), itm);
        }

        itm.setActive();
        activeItems.put(p_item.hashCode(), itm);
        p_item.setUse(this);
    }

    /**
     * An item never added is ignored; otherwise it leaves activeItems but stays in allItems with a
     * fresh lastDeleted stamp, which is how merge and toStringBuffer see it as deleted.
     */
    public void removeItem(final Item p_item) {
        final CategoryItem itm = (CategoryItem) allItems.get(p_item.hashCode());
        if (itm != null) {
            // CategoryItem.hashCode returns the item's hash, so this is the same key addItem used.
            activeItems.remove(itm.hashCode());
            itm.delete();
        }
    }

    public Item[] getActiveItems() {
        final Item[] array = new Item[activeItems.size()];
        int offset = 0;
        // The loop header does the work, copying each CategoryItem's item into the array; order
        // follows hash-table enumeration, not insertion.
        for (Enumeration e = activeItems.elements(); e.hasMoreElements(); array[offset++] = ((CategoryItem) e
                .nextElement()).item) {
            continue;
        }
        return array;
    }

    public int allItemCount() {
        return allItems.size();
    }

    public Item[] getAllItems(final int sortMode) {
        final Item[] array = new Item[allItems.size()];
        int offset = 0;
        for (Enumeration e = allItems.elements(); e.hasMoreElements(); array[offset++] = ((CategoryItem) e
                .nextElement()).item) {
            continue;
        }

        // Sorting happens in place on the fresh array, so callers never see the tables' own order
        // change.
        switch (sortMode) {
        case SORT_MODE_NAME:
            Arrays.sort(array, Item.getNameComparator());
            break;
        case SORT_MODE_USE_COUNT:
            Arrays.sort(array, Item.getUseComparator());
            break;
        case SORT_MODE_IN_USE_THEN_NAME:
            Arrays.sort(array, getInUseThenNameComparator());
            break;
        case SORT_MODE_NONE:
        default:
            break;
        }

        return array;
    }

    /**
     * Puts items active here before inactive ones, then compares their values ignoring case; an
     * active "milk" sorts before an inactive "apple".
     */
    public Comparator getInUseThenNameComparator() {
        return new Comparator() {
            /**
             * {@inheritDoc}
             */
            public int compare(final Object obj1, final Object obj2) {
                final Item item1 = (Item) obj1;
                final Item item2 = (Item) obj2;
                // Active maps to 0 and inactive to 1, so the lower number, the active item, comes
                // first.
                final int comp1 = hasItem(item1) ? 0 : 1;
                final int comp2 = hasItem(item2) ? 0 : 1;

                return (comp1 < comp2) ? -1 : (comp1 > comp2) ? 1 : StringUtilities.compareObjectToStringIgnoreCase(
                        item1.getValue(), item2.getValue());
            }
        };
    }

    public boolean hasItem(final Item item) {
        return activeItems.containsKey(item.hashCode());
    }

    public boolean hasItem(final CategoryItem itm) {
        return activeItems.containsKey(itm.hashCode());
    }

    public String getName() {
        return name;
    }

    /**
     * A name wrapped in parentheses, such as "(home)", counts as private; a null name does not.
     */
    public boolean isPrivate() {
        final String name = this.name;
        return name == null ? false : (name.startsWith("(") && name.endsWith(")"));
    }

    public void setName(final String name) {
        this.name = name;
    }

    public static Comparator getNameComparator() {
        return new Comparator() {
            /**
             * {@inheritDoc}
             */
            public int compare(final Object obj1, final Object obj2) {
                return StringUtilities.compareObjectToStringIgnoreCase(((Category) obj1).name, ((Category) obj2).name);
            }
        };
    }

    /**
     * Categories without active items sort first: an empty one against a non-empty one gives 0 - 1
     * = -1.
     */
    public static Comparator getHasItemComparator() {
        return new Comparator() {
            /**
             * {@inheritDoc}
             */
            public int compare(final Object obj1, final Object obj2) {
                return (((Category) obj1).activeItems.size() > 0 ? 1 : 0)
                        - (((Category) obj2).activeItems.size() > 0 ? 1 : 0);
            }
        };
    }

    /**
     * Same empty-first rule as getHasItemComparator, with ties broken by name ignoring case.
     */
    public static Comparator getMainComparator() {
        return new Comparator() {
            /**
             * {@inheritDoc}
             */
            public int compare(final Object obj1, final Object obj2) {
                final int hasItemsComp = (((Category) obj1).activeItems.size() > 0 ? 1 : 0)
                        - (((Category) obj2).activeItems.size() > 0 ? 1 : 0);
                return (hasItemsComp != 0) ? hasItemsComp : StringUtilities.compareObjectToStringIgnoreCase(
                        ((Category) obj1).name, ((Category) obj2).name);
            }
        };
    }

    public int activeItemCount() {
        return activeItems.size();
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        return name;
    }

    /**
     * Iterates a snapshot array because removeItem changes activeItems; removed items stay in
     * allItems with fresh deletion stamps.
     */
    public void empty() {
        final Item[] items = getActiveItems();
        for (int i = 0; i < items.length; i++) {
            removeItem(items[i]);
        }
    }

    /**
     * Writes the name, lastUsed, the count and records of all items, then the count and hashes of
     * the active items; fromDataStream reads the same sequence.
     */
    public static void toDataStream(final DataOutputStream out, final Category category, final Database db,
            final boolean isPrivate) throws IOException {
        out.writeUTF(category.name);
        out.writeLong(category.lastUsed);

        // Dump all items
        out.writeInt(category.allItems.size());
        for (Enumeration e = category.allItems.elements(); e.hasMoreElements();) {
            final CategoryItem i = (CategoryItem) e.nextElement();
            CategoryItem.toDataStream(out, i, db, isPrivate);
        }

        // Save a secondary table to minimize space
        out.writeInt(category.activeItems.size());
        for (Enumeration e2 = category.activeItems.elements(); e2.hasMoreElements();) {
            final CategoryItem item = (CategoryItem) e2.nextElement();
            out.writeInt(item.hashCode());
        }
    }

    public static Category fromDataStream(final DataInputStream in, final Database db, final int version)
            throws IOException {
        final Category cat = new Category(in.readUTF());

        // Older streams lack lastUsed, so it stays 0.
        if (version >= 2) {
            cat.lastUsed = in.readLong();
        }

        // Rebuild the allItems table
        final int itemCount = in.readInt();
        int i;
        for (i = 0; i < itemCount; i++) {
            // CategoryItem.fromDataStream throws if the hash is unknown to db, aborting the whole
            // load.
            final CategoryItem toAdd = CategoryItem.fromDataStream(in, db, version);
            cat.allItems.put(toAdd.hashCode(), toAdd);
        }

        final int activeItemCount = in.readInt();
        for (i = 0; i < activeItemCount; i++) {
            final int hash = in.readInt();
            final CategoryItem added = (CategoryItem) cat.allItems.get(hash);
            // Every active hash must match an item read from the first table.
            if (added == null) {
                throw new IOException("Hash " + hash + " wasn't found in allItems");
            }
            cat.activeItems.put(hash, added);
        }

        return cat;
    }

    /**
     * The hash follows the name, so a rename through setName changes it.
     */
    public int hashCode() {
        return getName().hashCode();
    }

    /**
     * Updates local in place and records each change in changeSet; returns true when the remote
     * copy also needs changes, and with a null remote returns true whenever local has active
     * items.
     */
    public static boolean merge(final Database localDB, final Database remoteDB, final Category local,
            final Category remote, final ChangeSet changeSet) {
        boolean retVal;

        // Returns whether the remote category needs changes
        if (remote != null) {
            retVal = false;
            final IntIntHashtable merged = new IntIntHashtable();
            final Vector toAdd = new Vector();
            final Vector toRemove = new Vector();

            // First check local active items missing from the remote
            for (Enumeration lActives = local.activeItems.elements(); lActives.hasMoreElements();) {
                final CategoryItem lCi = (CategoryItem) lActives.nextElement();
                // Item active locally but not remotely; rCi is null if the remote never had it,
                // and shouldHave then judges the local record alone.
                if (!remote.hasItem(lCi)) {
                    final CategoryItem rCi = (CategoryItem) remote.allItems.get(lCi.hashCode());

                    // shouldHave also writes the merged maximum times into lCi. If the add wins,
                    // the remote lacks an item it should have; otherwise the deletion wins and the
                    // item is queued for local removal.
                    if (CategoryItem.shouldHave(lCi, rCi)) {
                        retVal = true;
                    } else {
                        toRemove.addElement(lCi);
                    }
                }
                merged.put(lCi.hashCode(), 1);
            }

            // Now check remote active items missing locally
            for (Enumeration rActives = remote.activeItems.elements(); rActives.hasMoreElements();) {
                final CategoryItem rCi = (CategoryItem) rActives.nextElement();
                if (!local.hasItem(rCi)) {
                    final CategoryItem lCi = (CategoryItem) local.allItems.get(rCi.hashCode());
                    // Never seen locally: build a record carrying the remote times but linked to
                    // the local Item with the same value.
                    if (lCi == null) {
                        // It doesn't exist on the local, so make a shallow copy, but link to the local Item
                        toAdd.addElement(new CategoryItem(rCi, localDB.getItemByName(rCi.item.getValue())));
                    } else if (CategoryItem.shouldHave(lCi, rCi)) {
                        // The remote add is later than the local deletion, so the existing local
                        // record is reactivated.
                        toAdd.addElement(lCi);
                    } else {
                        // The local deletion is later, so the remote should drop the item.
                        retVal = true;
                    }
                }
            }

            // Add all the elements
            for (int i = 0; i < toAdd.size(); i++) {
                final CategoryItem add = (CategoryItem) toAdd.elementAt(i);
                local.allItems.put(add.hashCode(), add);
                local.activeItems.put(add.hashCode(), add);
                changeSet.itemAdded(local.name, add.item.getValue());
            }

            for (int i = 0; i < toRemove.size(); i++) {
                final CategoryItem rem = (CategoryItem) toRemove.elementAt(i);
                // The record stays in allItems with its merged times, keeping the deletion
                // history.
                local.allItems.put(rem.hashCode(), rem);
                local.activeItems.remove(rem.hashCode());
                changeSet.itemRemoved(local.name, rem.item.getValue());
            }
        } else {
            // With no remote copy, the remote needs changes whenever local has anything active.
            retVal = local.activeItemCount() > 0;
        }
        return retVal;
    }

    /**
     * With "Groceries" holding milk and eggs and a deleted bread, showDeleted gives "Groceries\r\n
     * eggs\r\n  milk\r\n  -bread\r\n\r\n".
     */
    public void toStringBuffer(final StringBuffer builder, final boolean showDeleted) {
        builder.append(name);
        builder.append("\r\n");

        // Add the active items to the mix
        Item[] items = getActiveItems();
        Arrays.sort(items, Item.getNameComparator());
        int i;
        for (i = 0; i < items.length; i++) {
            builder.append("  ");
            builder.append(items[i].getValue());
            builder.append("\r\n");
        }

        if (showDeleted) {
            // Inactive items are then listed with a "-" prefix.
            items = getAllItems(SORT_MODE_NAME);

            for (i = 0; i < items.length; i++) {
                if (!hasItem(items[i])) {
                    builder.append("  -");
                    builder.append(items[i].getValue());
                    builder.append("\r\n");
                }
            }
        }

        builder.append("\r\n");
    }

    /**
     * Unlike removeItem, drops the item from both tables, so no deletion record survives for merge
     * or the deleted listing.
     */
    public void purge(final Item item) {
        allItems.remove(item.hashCode());
        activeItems.remove(item.hashCode());
    }
}
