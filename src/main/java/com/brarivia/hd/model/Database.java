/*
 * Holds the in-memory list data: an ordered vector of categories and a hash table of items keyed
 * by Item.hashCode(), with lookups that can create entries on demand. toDataStream and
 * fromDataStream write and read a versioned binary layout of a version, the items, the categories
 * and an end marker; the writer can leave out private categories and the items reached only
 * through them. merge reconciles a local and a remote database category by category. clearOld
 * prunes items that no category holds and categories with no active items. Instance methods
 * synchronize on the database, and the static writer and merge lock the database they read or
 * change.
 */
package com.brarivia.hd.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.device.api.util.Arrays;
import net.rim.device.api.util.IntHashtable;

/**
 * A top-level database container for running data
 */
public class Database {

    /**
     * Written as a short at the start of each stream. fromDataStream rejects larger values and
     * passes the value it read to Category.fromDataStream, so older layouts can still be read.
     */
    public static final int VERSION = 2;
    /**
     * Written after the last category and checked on read, so a reader that consumed more or fewer
     * bytes than were written fails instead of returning a partial database.
     */
    public static final int SPECIAL_KEY = 87342347;
    public static final boolean DEBUG_MERGE = false;

    /**
     * Only non-null while fromDataStream runs: it indexes the freshly read categories by hashCode
     * so last-category lookups skip the linear scan, and it is then dropped.
     */
    private IntHashtable categoryHash = null;
    /**
     * Ordered list of categories; new ones are appended at the end, and the backward searches
     * below count on that.
     */
    private Vector categories = new Vector();
    /**
     * Every known item keyed by its hashCode, the hash of its lowercased value, so each name has
     * one entry regardless of case.
     */
    private IntHashtable allItems = new IntHashtable();

    /**
     * Returns a fresh array so callers can iterate while the vector changes.
     */
    public synchronized Category[] getAllCategories() {
        final Category[] cats = new Category[this.categories.size()];
        this.categories.copyInto(cats);
        return cats;
    }

    public synchronized Category[] getSortedCategories() {
        final Category[] cats = getAllCategories();
        // Only the copy is sorted, so the stored order, which is also the stream order, stays
        // unchanged.
        Arrays.sort(cats, Category.getMainComparator());
        return cats;
    }

    public synchronized void addCategory(Category cat) {
        this.categories.addElement(cat);
    }

    /**
     * Matches ignoring case after trimming, so "  Groceries " finds an existing "groceries". On a
     * miss with create true, a category with the trimmed name is appended and returned; with
     * create false the result is null.
     */
    public synchronized Category getCategoryByName(String name, boolean create) {
        name = name.trim();
        Category c;

        // Iterate from the end of the vector since additions (which we're most likely to see) are done at the end
        for (int i = this.categories.size() - 1; i >= 0; i--) {
            c = (Category) this.categories.elementAt(i);
            if (c.getName().equalsIgnoreCase(name)) {
                return c;
            }
        }

        // If we get here, we didn't find the item
        if (create) {
            c = new Category(name);
            this.addCategory(c);
        } else {
            c = null;
        }

        return c;
    }

    public synchronized Category getCategoryByName(String name) {
        return getCategoryByName(name, true);
    }

    /**
     * Builds a throwaway Item only to get the case-folded hash, so "Milk" and "MILK" give the same
     * key and the stored item, with its original spelling, comes back. On a miss, create true
     * stores and returns the new item, and create false returns null.
     */
    public synchronized Item getItemByName(String name, boolean create) {
        Item i = new Item(name);

        if (this.allItems.containsKey(i.hashCode())) {
            // The item already exists
            i = (Item) this.allItems.get(i.hashCode());
        } else {
            // Create a new item if requested, otherwise return null
            if (create) {
                this.allItems.put(i.hashCode(), i);
            } else {
                i = null;
            }
        }

        return i;
    }

    public synchronized Item getItemByName(String name) {
        return getItemByName(name, true);
    }

    /**
     * Returns null when no item has that hash.
     */
    public synchronized Item getItemByHash(int hash) {
        return (Item) this.allItems.get(hash);
    }

    public synchronized Item[] getAllItems() {
        final Item[] itemAr = new Item[this.allItems.size()];
        int i = 0;

        // Order follows the hash table, not insertion or name order.
        for (final Enumeration e = this.allItems.elements(); e.hasMoreElements();) {
            itemAr[i++] = (Item) e.nextElement();
        }

        return itemAr;
    }

    /**
     * Layout: short version, int item count, each item, int category count, each category, then
     * SPECIAL_KEY. Holding d's lock keeps the counts written up front in step with the elements
     * enumerated after them.
     */
    public static void toDataStream(DataOutputStream s, Database d, boolean includePrivate) throws IOException {
        synchronized (d) {

            Vector publicCategories;
            IntHashtable publicItems;
            int catCount;
            int itemCount;
            Enumeration itemEnum;
            Enumeration categoryEnum;

            s.writeShort(VERSION);

            // Build public only datasets if needed
            if (!includePrivate) {
                publicCategories = new Vector();
                publicItems = new IntHashtable();

                // Only non-private categories are kept, and items are gathered only through those
                // categories, so an item held solely by private categories is not written.
                for (Enumeration e = d.categories.elements(); e.hasMoreElements();) {
                    final Category c = (Category) e.nextElement();
                    if (!c.isPrivate()) {
                        publicCategories.addElement(c);
                        // Since we could get more than one category back with the same Item, we want to dedupe
                        Item[] items = c.getAllItems(Category.SORT_MODE_NONE);
                        for (int i = items.length - 1; i >= 0; i--) {
                            // Keying by hash turns an item shared by several public categories
                            // into one entry, so itemCount matches the number of items written.
                            publicItems.put(items[i].hashCode(), items[i]);
                        }
                    }
                }

                itemCount = publicItems.size();
                catCount = publicCategories.size();
                itemEnum = publicItems.elements();
                categoryEnum = publicCategories.elements();
            }

            // Otherwise just use the full datasets
            else {
                // With private data included, every item in allItems is written, even one that no
                // category holds.
                itemCount = d.allItems.size();
                itemEnum = d.allItems.elements();

                catCount = d.categories.size();
                categoryEnum = d.categories.elements();
            }

            s.writeInt(itemCount);
            while (itemEnum.hasMoreElements()) {
                final Item i = (Item) itemEnum.nextElement();
                Item.toDataStream(s, i, d, includePrivate);
            }

            s.writeInt(catCount);
            while (categoryEnum.hasMoreElements()) {
                final Category c = (Category) categoryEnum.nextElement();
                // Categories follow all items, the same order fromDataStream reads them in.
                Category.toDataStream(s, c, d, includePrivate);
            }

            s.writeInt(SPECIAL_KEY);
        }
    }

    /**
     * Rebuilds a database from the layout that toDataStream writes, accepting any stream version
     * up to VERSION. Items are linked to their last categories only after all categories are read
     * and the end marker checks out.
     */
    public static Database fromDataStream(DataInputStream s) throws IOException {
        // Stream format version
        final int version = s.readShort();
        if (version > VERSION) {
            // A newer writer may use a layout this reader can't parse, so reading stops before any
            // data is consumed.
            throw new VersionMismatchException("Your sync partner is using a newer version of HoneyDew. " +
                    "Please upgrade at http://vendor.example/");
        }

        final int numItems = s.readInt();
        final Database d = new Database();

        for (int i = 0; i < numItems; i++) {
            final Item item = Item.fromDataStream(s, d);
            // A later item with the same hash replaces an earlier one.
            d.allItems.put(item.hashCode(), item);
        }

        final int numCats = s.readInt();
        // Temporary index that getCategoryByHash consults during the resolution pass below.
        d.categoryHash = new IntHashtable();
        for (int i = 0; i < numCats; i++) {
            final Category c = Category.fromDataStream(s, d, version);
            d.categoryHash.put(c.hashCode(), c);
            d.categories.addElement(c);
        }

        final int endKey = s.readInt();
        if (endKey != SPECIAL_KEY) {
            throw new IOException("Didn't end with special key");
        }

        // Resolve each item's last category from its stored hash
        for (Enumeration e = d.allItems.elements(); e.hasMoreElements();) {
            ((Item) e.nextElement()).loadLastCategory(d);
        }

        // addCategory and purgeCategory don't update this index, so it is cleared and later
        // lookups use the linear scan.
        d.categoryHash = null;
        return d;
    }

    /**
     * Tries the load-time index first, then scans the categories from newest to oldest comparing
     * Category.hashCode(). Returns null when nothing matches.
     */
    public synchronized Category getCategoryByHash(int lastCategoryHash) {

        Category c;

        if (this.categoryHash != null) {
            c = (Category) this.categoryHash.get(lastCategoryHash);
            if (c != null) {
                return c;
            }
        }

        // Fall back to a linear search over the categories
        for (int i = this.categories.size() - 1; i >= 0; i--) {
            if (((Category) this.categories.elementAt(i)).hashCode() == lastCategoryHash) {
                return (Category) this.categories.elementAt(i);
            }
        }

        return null;
    }

    /**
     * @return true if remote db needs updating
     */
    public static boolean merge(Database local, Database remote, ChangeSet changes) {
        // Only local is locked here; remote's own synchronized getters lock it briefly for each
        // call.
        synchronized (local) {

            // Sorted copies give a fixed merge order, so changes are recorded in category order.
            final Category[] lCats = local.getSortedCategories();
            final Category[] rCats = remote.getSortedCategories();

            final IntHashtable merged = new IntHashtable();
            Integer one = new Integer(1);

            boolean remoteChangesNeeded = false;
            int i;

            // Merge the local categories
            for (i = 0; i < lCats.length; i++) {
                final Category lCat = lCats[i];
                // With create false, a local category that has no remote match gives null, and
                // Category.merge receives a null remote side.
                final Category rCat = remote.getCategoryByName(lCat.getName(), false);
                // A single category that needs remote updates makes the whole result true.
                remoteChangesNeeded |= Category.merge(local, remote, lCat, rCat, changes);
                // Records the handled categories so the second pass skips their remote
                // counterparts; only the key matters, not the value.
                merged.put(lCat.hashCode(), one);
            }

            // Merge the remote categories that have no local counterpart yet
            for (i = 0; i < rCats.length; i++) {
                final Category rCat = rCats[i];
                if (!merged.containsKey(rCat.hashCode())) {
                    // Only create the local category if the remote one has active items
                    boolean contCreate = rCat.activeItemCount() > 0;
                    // A remote category with no active items is not created locally;
                    // getCategoryByName then returns an existing same-named local category, or
                    // null, and null is skipped.
                    final Category lCat = local.getCategoryByName(rCat.getName(), contCreate);
                    if (lCat != null) {
                        remoteChangesNeeded |= Category.merge(local, remote, lCat, rCat, changes);
                    }
                }
            }

            return remoteChangesNeeded;
        }
    }

    /**
     * Works in three passes: it collects items that no category holds, purges them from the table
     * and every category, then drops categories whose active count is zero. Collecting first keeps
     * allItems unchanged while its enumeration is live. For example, an item "bread" that no
     * category holds is removed, and a category left with 0 active items goes through
     * purgeCategory.
     */
    public synchronized void clearOld() {
        Enumeration allEnum = this.allItems.elements();

        // Removing from hashtable while iterating is bad
        Vector toDelete = new Vector();
        // One snapshot serves all passes, so removing categories in the last pass doesn't disturb
        // the loop.
        Category[] cats = getSortedCategories();

        // Mark items not referenced in any category for deletion
        while (allEnum.hasMoreElements()) {
            Item item = (Item) allEnum.nextElement();
            boolean isInUse = false;
            for (int i = 0; i < cats.length; i++) {
                if (cats[i].hasItem(item)) {
                    isInUse = true;
                    break;
                }
            }

            if (!isInUse) {
                toDelete.addElement(item);
            }
        }

        // Delete from allItems and each category vector
        for (int i = 0; i < toDelete.size(); i++) {
            this.purgeItem((Item) toDelete.elementAt(i), cats);
        }

        // Check each category for zero items and delete if needed
        for (int i = 0; i < cats.length; i++) {
            final Category cat = cats[i];
            if (cat.activeItemCount() == 0) {
                this.purgeCategory(cat);
            }
        }

    }

    /**
     * Removes the item from the table and asks each category in cats to drop it; categories not in
     * cats are left alone.
     */
    public synchronized void purgeItem(Item item, Category[] cats) {
        this.allItems.remove(item.hashCode());
        for (int j = 0; j < cats.length; j++) {
            cats[j].purge(item);
        }
    }

    /**
     * Purges the item from every current category.
     */
    public synchronized void purgeItem(Item i) {
        purgeItem(i, getSortedCategories());
    }

    /**
     * Clears lastCategory on the items this category holds whose lastCategory is this one, before
     * removing it from the list.
     */
    public synchronized void purgeCategory(Category o) {
        // Clean up any dangling lastcat references
        final Item[] items = o.getAllItems(Category.SORT_MODE_NONE);
        for (int i = 0; i < items.length; i++) {
            final Item item = items[i];
            if (item != null && item.getLastCategory() == o) {
                item.setLastCategory(null);
            }
        }

        this.categories.removeElement(o);
    }

    /**
     * Extends IOException so stream readers can catch it with other read errors, or on its own to
     * ask for an upgrade.
     */
    public static class VersionMismatchException extends IOException {

        public VersionMismatchException(String msg) {
            super(msg);
        }
    }
}
