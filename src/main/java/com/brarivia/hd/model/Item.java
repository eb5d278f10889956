/*
 * Represents one named entry with a use count, a last-use time and a last category, identified by
 * a hash of its lowercased text so that lookups ignore case. Comparators order items by name or by
 * use count. The binary form is written and read field by field. On read, the last category is
 * held as a stored hash until loadLastCategory resolves it against a Database once all categories
 * exist.
 */
package com.brarivia.hd.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.device.api.util.Comparator;
import net.rim.device.api.util.StringUtilities;

public class Item {
    /**
     * Set in the constructor from value.toLowerCase(), so "Eggs" and "eggs" share a hash and act
     * as one key in Database's item table.
     */
    private int hash;
    private String value;
    private int uses = 0;
    private long lastUse = 0;
    private Category lastCategory;
    /**
     * Holds the hash read from a stream until loadLastCategory resolves it; 0 means none.
     */
    private int lastCategoryHash = 0;

    public Item(String value) {
        this.value = value;
        this.hash = value.toLowerCase().hashCode();
        // fromDataStream overwrites this stamp with the stored time.
        this.lastUse = System.currentTimeMillis();
    }

    public void setLastCategory(Category c) {
        this.lastCategory = c;
    }

    public Category getLastCategory() {
        return this.lastCategory;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int hashCode() {
        return hash;
    }

    public String toString() {
        return value;
    }

    /**
     * Counts a use and remembers the category; the count drives the use comparator.
     */
    public void setUse(Category cat) {
        uses++;
        this.lastCategory = cat;
    }

    public static Comparator getNameComparator() {
        return new Comparator() {
            public int compare(Object a, Object b) {
                return StringUtilities.compareObjectToStringIgnoreCase(((Item) a).value, ((Item) b).value);
            }
        };
    }


    /**
     * Puts items with more uses first, then sorts by name ignoring case. For example, uses 5 and 2
     * give 2 - 5 = -3, so the 5-use item sorts first; equal counts fall back to the names.
     */
    public static Comparator getUseComparator() {
        return new Comparator() {
            public int compare(Object a, Object b) {
                int rval = ((Item) b).uses - ((Item) a).uses;
                return rval != 0 ?
                        rval :
                        StringUtilities.compareObjectToStringIgnoreCase(((Item) a).value, ((Item) b).value);
            }
        };
    }

    /**
     * Takes effect once: after resolving, the stored hash is zeroed so later calls do nothing, and
     * an existing lastCategory is never replaced. If no category matches, lastCategory stays null.
     */
    public void loadLastCategory(Database d) {
        if (this.lastCategory == null && this.lastCategoryHash != 0) {
            this.lastCategory = d.getCategoryByHash(this.lastCategoryHash);
            this.lastCategoryHash = 0;
        }
    }

    /**
     * Writes value (UTF), uses, lastUse, then the hash of the last category's name or 0 when there
     * is none. fromDataStream reads them in the same order.
     */
    public static void toDataStream(DataOutputStream s, Item i, Database d, boolean includePrivate) throws IOException {
        s.writeUTF(i.value);
        s.writeInt(i.uses);
        s.writeLong(i.lastUse);
        if (i.lastCategory != null) {
            s.writeInt(i.lastCategory.getName().hashCode());
        } else {
            s.writeInt(0);
        }
    }

    public static Item fromDataStream(DataInputStream s, Database d) throws IOException {
        // The constructor recomputes the case-folded hash from the text it reads.
        Item i = new Item(s.readUTF());
        i.uses = s.readInt();
        i.lastUse = s.readLong();
        i.lastCategoryHash = s.readInt();

        return i;
    }
}
