/*
 * Tests the list model in three areas. The first is merging a remote Database into a local one,
 * checked both in the local list afterwards and in the ChangeSet text. The second is the
 * data-stream copy, with and without private categories. The third is the text export. The boolean
 * from merge is true when the remote side still lacks something the local side has. The text
 * helper renders every category in sorted order, removed items included, and
 * DatabaseTranslatorTest reuses it to compare whole databases.
 */
package com.brarivia.hd.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class DatabaseTest {

    /**
     * Passing true to toStringBuffer also lists removed items, each with a leading minus after the
     * active ones, as the export test shows.
     */
    public static String text(Database d) {
        StringBuffer sb = new StringBuffer();
        for (Category c : d.getSortedCategories()) {
            c.toStringBuffer(sb, true);
        }
        return sb.toString();
    }

    /**
     * Writes the database to a byte array and reads it back, so only what the stream format
     * carries survives. With includePrivate false, the test below finds the (Gifts) category and
     * its Ring item gone.
     */
    private static Database copy(Database d, boolean includePrivate) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Database.toDataStream(new DataOutputStream(bytes), d, includePrivate);
        return Database.fromDataStream(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /**
     * getItemByName and getCategoryByName without the flag create missing entries, which is how
     * the helper works on empty databases.
     */
    private static Item add(Database d, String category, String item) {
        Item i = d.getItemByName(item);
        d.getCategoryByName(category).addItem(i);
        return i;
    }

    @Test
    public void mergeBringsRemoteItemsAndTellsWhenRemoteNeedsLocalOnes() {
        Database local = new Database();
        Database remote = new Database();
        add(local, "Food", "Milk");
        add(remote, "Food", "Bread");
        add(local, "Chores", "Sweep");

        ChangeSet changes = new ChangeSet("sync");
        // Local gains Bread and the change text lists only that. The result is true because remote
        // lacks Milk and the Chores category.
        assertTrue(Database.merge(local, remote, changes));
        assertTrue(local.getCategoryByName("Food").hasItem(local.getItemByName("Bread", false)));
        assertEquals("Food\n  +Bread\n", changes.toString());

        // Remote without Chores still needs it; once it has both, nothing is left to send.
        add(remote, "Food", "Milk");
        // Remote now has Milk but still lacks Chores, so the result stays true. After Sweep is
        // added, nothing is left to send.
        assertTrue(Database.merge(local, remote, new ChangeSet("")));
        add(remote, "Chores", "Sweep");
        assertFalse(Database.merge(local, remote, new ChangeSet("")));
    }

    @Test
    public void theNewerOfAddAndRemovalWins() throws Exception {
        Database local = new Database();
        Database remote = new Database();
        Item milk = add(local, "Food", "Milk");
        Item remoteMilk = add(remote, "Food", "Milk");
        // The sleep makes the removal's time strictly later than the add's, so the removal is the
        // newer of the two.
        Thread.sleep(5);
        remote.getCategoryByName("Food").removeItem(remoteMilk);

        ChangeSet changes = new ChangeSet("sync");
        // The newer removal wins. Local loses Milk, the change text shows -Milk, and remote needs
        // nothing back, so the result is false.
        assertFalse(Database.merge(local, remote, changes));
        assertFalse(local.getCategoryByName("Food").hasItem(milk));
        assertEquals("Food\n  -Milk\n", changes.toString());

        Thread.sleep(5);
        local.getCategoryByName("Food").addItem(milk);
        // Re-adding Milk locally after a further pause makes the add the newer one. It stays, and
        // remote now lacks it, so the result is true.
        assertTrue(Database.merge(local, remote, new ChangeSet("")));
        assertTrue(local.getCategoryByName("Food").hasItem(milk));
    }

    @Test
    public void dataStreamKeepsLastCategoriesAndPrivateOnesOnlyWhenAsked() throws Exception {
        Database d = new Database();
        add(d, "Food", "Milk");
        Item eggs = add(d, "Food", "Eggs");
        d.getCategoryByName("Food").removeItem(eggs);
        add(d, "(Gifts)", "Ring");

        Database all = copy(d, true);
        assertEquals(text(d), text(all));
        // getLastCategory still points at a category after the copy: the copied database's own
        // Food and (Gifts) objects.
        assertSame(all.getCategoryByName("Food", false), all.getItemByName("Milk", false).getLastCategory());
        assertSame(all.getCategoryByName("(Gifts)", false), all.getItemByName("Ring", false).getLastCategory());

        Database shared = copy(d, false);
        // Lines end in CRLF, items are indented by two spaces, the removed Eggs follows Milk with
        // a minus, and a blank line closes the category.
        assertEquals("Food\r\n  Milk\r\n  -Eggs\r\n\r\n", text(shared));
        assertNull(shared.getItemByName("Ring", false));
    }

    @Test
    public void exportTextListsActiveItemsThenInactiveOnes() {
        Database d = new Database();
        add(d, "Food", "milk");
        add(d, "Food", "Bread");
        Item apple = add(d, "Food", "apple");
        Category food = d.getCategoryByName("Food");
        food.removeItem(apple);

        StringBuffer active = new StringBuffer();
        food.toStringBuffer(active, false);
        // The inactive apple appears only when the flag is true, and then after the active items.
        assertEquals("Food\r\n  Bread\r\n  milk\r\n\r\n", active.toString());
        StringBuffer all = new StringBuffer();
        food.toStringBuffer(all, true);
        assertEquals("Food\r\n  Bread\r\n  milk\r\n  -apple\r\n\r\n", all.toString());
    }
}
