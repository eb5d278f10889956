/*
 * Checks persistence by writing items and settings through one HoneyDewService and then creating a
 * second instance that must load them back.
 */
package com.brarivia.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarivia.hd.model.Category;
import com.brarivia.hd.model.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HoneyDewServiceTest {

    @Test
    public void itemsAndSettingsSurviveANewServiceInstance() {
        HoneyDewService first = Robolectric.buildService(HoneyDewService.class).create().get();
        Database d = first.getDatabase();
        Category c = d.getCategoryByName("Hardware");
        c.addItem(d.getItemByName("Nails"));
        c.addItem(d.getItemByName("Glue"));
        // Glue is added and then removed, so it stays in Hardware as an inactive item: two items
        // in all, one of them active, and Glue's last category is still Hardware.
        c.removeItem(d.getItemByName("Glue"));
        first.getSettings().setEmail("keep@example.com");
        first.getSettings().setSyncInterval(7200000);
        // Both the settings change and the database change are flagged before the second instance
        // is created.
        first.markSettingsChanged();
        first.setChanged();

        // A separate instance with its own create(), so every value asserted below must come from
        // what the first one stored.
        HoneyDewService second = Robolectric.buildService(HoneyDewService.class).create().get();
        Category loaded = second.getDatabase().getCategoryByName("Hardware", false);
        assertEquals(2, loaded.allItemCount());
        assertEquals(1, loaded.activeItemCount());
        assertTrue(loaded.hasItem(second.getDatabase().getItemByName("Nails", false)));
        assertEquals(loaded, second.getDatabase().getItemByName("Glue", false).getLastCategory());
        assertEquals("keep@example.com", second.getSettings().getEmail());
        assertEquals(7200000, second.getSettings().getSyncInterval());
        // setChanged marks the database unpublished, so the next sync uploads it.
        assertEquals(0, second.getSettings().getPubDate());
    }
}
