/*
 * Drives PurgeScreen over a database filled by ImportExportTest.fill, where each group is a
 * category labelled "Name (count)" and lists that category's inactive items. The first test checks
 * two paths. A long press on a category that still holds active items is refused with a toast,
 * while the context menu's single entry purges a category that has none. The second test deletes
 * an inactive item through its row button. After each action the test calls TestHost.settle()
 * before it reads the database or the group labels.
 */
package com.brarivia.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;

import com.brarivia.hd.model.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurgeScreenTest {

    @Test
    public void purgesACategoryWithoutActiveItemsAndRefusesOneWithThem() throws Exception {
        Database d = TestHost.service().getDatabase();
        ImportExportTest.fill(d);
        PurgeScreen screen = Robolectric.buildActivity(PurgeScreen.class).setup().get();
        TestHost.settle();
        // Old and Groceries each have one inactive item, so both read "(1)", and Groceries is the
        // second row, at index 1.
        assertEquals("[Old (1), Groceries (1)]", ImportExportTest.groupLabels(screen, R.id.ListView));
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.ListView);

        // Long press on the Groceries row: it still has Bread and Milk.
        View groceries = list.getChildAt(1);
        // The press is reported as handled even though nothing is purged; the refusal shows up
        // only as the toast checked next.
        assertTrue(screen.onLongClick(groceries));
        assertEquals("This category has active items and cannot be purged", ShadowToast.getTextOfLatestToast());

        // The context menu of the Old row: its one entry purges the category.
        assertTrue(list.showContextMenuForChild(list.getChildAt(0)));
        // The context menu appears as an AlertDialog whose list view holds the entries, and the
        // purge entry is at position 0.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Purge Entire Category", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu.getListView()).performItemClick(0);
        TestHost.settle();

        // The two-argument lookup with false may return null, as has() in ServerSyncTest also
        // allows, so null here shows the category is gone.
        assertNull(d.getCategoryByName("Old", false));
        assertEquals("[Groceries (1)]", ImportExportTest.groupLabels(screen, R.id.ListView));
    }

    @Test
    public void theRowButtonDeletesAnInactiveItem() throws Exception {
        Database d = TestHost.service().getDatabase();
        ImportExportTest.fill(d);
        PurgeScreen screen = Robolectric.buildActivity(PurgeScreen.class).setup().get();
        TestHost.settle();
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.ListView);

        // Groceries shows only its inactive item, Eggs.
        View eggs = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        eggs.findViewById(R.id.ItemButton).performClick();
        TestHost.settle();

        assertNull(d.getItemByName("Eggs", false));
        // Bread and Milk remain, so Groceries still counts 2 items overall, but it drops out of
        // the purge list because it has no inactive item left.
        assertEquals(2, d.getCategoryByName("Groceries").allItemCount());
        assertEquals("[Old (1)]", ImportExportTest.groupLabels(screen, R.id.ListView));
    }
}
