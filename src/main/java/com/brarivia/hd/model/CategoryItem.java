/*
 * Records one Item's membership history in a category: the last add and delete times plus a
 * version counter raised on every add and delete. Category calls setActive and delete as items
 * come and go, and Category.merge calls shouldHave, which folds the remote record into the local
 * one and decides by the later of the two times. The stream form is the item's hash and the three
 * counters, and reading it back resolves the hash against the Database.
 */
package com.brarivia.hd.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents an item in a category
 */
public class CategoryItem {

    long lastAdded = 0;
    /**
     * With lastDeleted 1 and lastAdded 0, a record never passed to setActive compares as deleted
     * in shouldHave.
     */
    long lastDeleted = 1;
    int version = 0;

    /**
     * hashCode delegates here, so records are keyed by their item's hash.
     */
    Item item;

    /**
     * Copies the remote history but points at the local Item, so the record hashes like the local
     * item.
     */
    public CategoryItem(final CategoryItem remote, final Item localItem) {
        item = localItem;
        lastAdded = remote.lastAdded;
        lastDeleted = remote.lastDeleted;
        version = remote.version;
    }

    public CategoryItem(final Item item) {
        this.item = item;
    }

    public void setActive() {
        ++version;
        lastAdded = System.currentTimeMillis();
    }

    public void delete() {
        ++version;
        lastDeleted = System.currentTimeMillis();
    }

    public int hashCode() {
        return item.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        return item.toString();
    }

    public static void toDataStream(final DataOutputStream out, final CategoryItem i, final Database db,
            final boolean isPrivate) throws IOException {
        out.writeInt(i.hashCode());
        out.writeLong(i.lastAdded);
        out.writeLong(i.lastDeleted);
        out.writeInt(i.version);
    }

    public static CategoryItem fromDataStream(final DataInputStream in, final Database db, final int version)
            throws IOException {
        final int hash = in.readInt();
        // Items must already be in db before categories are read; an unknown hash aborts with
        // IOException.
        final Item itm = db.getItemByHash(hash);
        if (itm == null) {
            throw new IOException("Item with hash " + hash + " not found in database");
        }

        final CategoryItem ci = new CategoryItem(itm);
        ci.lastAdded = in.readLong();
        ci.lastDeleted = in.readLong();
        ci.version = in.readInt();
        return ci;
    }

    /**
     * Takes the maximum of each field from both records and writes it into local only; returns
     * true when the merged add time is not earlier than the merged delete time. Example: local
     * added 100 deleted 200, remote added 300 deleted 1, merged 300 and 200, result true.
     */
    public static boolean shouldHave(final CategoryItem local, CategoryItem remote) {
        boolean retVal;
        // Without a remote item, compare local against itself
        if (remote == null) {
            remote = local;
        }

        System.currentTimeMillis();

        final long mergedLastAdded = Math.max(local.lastAdded, remote.lastAdded);
        final long mergedLastDeleted = Math.max(local.lastDeleted, remote.lastDeleted);
        final int mergedVersion = Math.max(local.version, remote.version);

        local.lastAdded = mergedLastAdded;
        local.lastDeleted = mergedLastDeleted;
        local.version = mergedVersion;

        if (mergedLastAdded > mergedLastDeleted) {
            retVal = true;
        } else if (mergedLastDeleted > mergedLastAdded) {
            retVal = false;
        } else {
            // Equal times reach this branch, which yields true, so a tie keeps the item.
            retVal = mergedLastDeleted <= mergedLastAdded;
        }

        return retVal;
    }

    public static void dump(final String title, final CategoryItem ci) {
        System.err.println(title);
        if (ci == null) {
            System.err.println("Is Null");
        } else {
            System.err.print("Item: ");
            System.err.println(ci.item.getValue());
            System.err.print("CurTime: ");
            System.err.println(String.valueOf(System.currentTimeMillis()));
            System.err.print("lastAdded: ");
            System.err.println(String.valueOf(ci.lastAdded));
            System.err.print("lastDeleted: ");
            System.err.println(String.valueOf(ci.lastDeleted));
            System.err.print("Version: ");
            System.err.println(String.valueOf(ci.version));
        }
    }
}
