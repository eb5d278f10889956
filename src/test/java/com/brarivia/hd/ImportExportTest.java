/*
 * Tests a plain-text form of the lists in both directions: the settings screen exports it in a
 * mail intent, and the import screen parses typed or pasted text into categories and items that
 * the list screen then shows.
 */
package com.brarivia.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brarivia.hd.model.Category;
import com.brarivia.hd.model.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    /**
     * Each category is a line followed by its items indented by two spaces, with '-' marking an
     * inactive item, CRLF line ends and a blank line after each category; here Old holds inactive
     * Soap, and Groceries holds active Bread and Milk and inactive Eggs.
     */
    private static final String LISTS = "Old\r\n  -Soap\r\n\r\nGroceries\r\n  Bread\r\n  Milk\r\n  -Eggs\r\n\r\n";

    @Test
    public void exportMailsEveryCategoryWithItsActiveAndInactiveItems() {
        fill(TestHost.service().getDatabase());
        SettingsScreen settings = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        TestHost.idle();

        settings.findViewById(R.id.ExportButton).performClick();

        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail text must match exactly, so any change to ordering, indentation or line ends
        // fails this test; note that the export lists Bread before Milk although fill adds Milk,
        // Eggs and then Bread.
        assertEquals(LISTS, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void importedTextShowsInTheList() throws Exception {
        HoneyDewService service = TestHost.service();
        ImportScreen screen = Robolectric.buildActivity(ImportScreen.class).setup().get();
        TestHost.idle();

        ((EditText) screen.findViewById(R.id.EditText)).setText(LISTS);
        screen.findViewById(R.id.ImportButton).performClick();
        // A successful import closes the screen.
        assertTrue(screen.isFinishing());

        Category groceries = service.getDatabase().getCategoryByName("Groceries", false);
        // Groceries gets all three items, Bread, Milk and Eggs, while the '-' prefix leaves Eggs
        // out of its active items.
        assertEquals(3, groceries.allItemCount());
        assertFalse(groceries.hasItem(service.getDatabase().getItemByName("Eggs")));

        ListScreen list = Robolectric.buildActivity(ListScreen.class).setup().get();
        TestHost.settle();
        // By default only active items count and Old, which has none, is not shown.
        assertEquals("[Groceries (2)]", groupLabels(list, R.id.List));
        // Once inactive items are shown, Old appears, yet its label still counts only active
        // items: "Old (0)".
        shadowOf(list).clickMenuItem(R.id.ToggleInactive);
        TestHost.settle();
        assertEquals("[Old (0), Groceries (2)]", groupLabels(list, R.id.List));
    }

    @Test
    public void pasteFillsTheTextFromTheClipboardAndEmptyTextIsRefused() {
        HoneyDewService service = TestHost.service();
        ImportScreen screen = Robolectric.buildActivity(ImportScreen.class).setup().get();
        TestHost.idle();

        screen.findViewById(R.id.ImportButton).performClick();
        // Importing an empty text only shows this toast and keeps the screen open.
        assertEquals("Please enter or paste the text to import", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("lists", "Chores\n  Dishes\n"));
        screen.findViewById(R.id.PasteButton).performClick();
        // The pasted text is copied unchanged, LF line ends included, and the import below accepts
        // it as well.
        assertEquals("Chores\n  Dishes\n", ((EditText) screen.findViewById(R.id.EditText)).getText().toString());
        screen.findViewById(R.id.ImportButton).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(1, service.getDatabase().getCategoryByName("Chores").activeItemCount());
    }

    /** The lists that LISTS writes out: Old (Soap done) and Groceries (Bread, Milk; Eggs done). */
    static void fill(Database d) {
        Category old = d.getCategoryByName("Old");
        old.addItem(d.getItemByName("Soap"));
        // Adding and then removing Soap leaves it in Old as an inactive item, which the export
        // writes as "-Soap".
        old.removeItem(d.getItemByName("Soap"));
        Category groceries = d.getCategoryByName("Groceries");
        groceries.addItem(d.getItemByName("Milk"));
        groceries.addItem(d.getItemByName("Eggs"));
        groceries.addItem(d.getItemByName("Bread"));
        groceries.removeItem(d.getItemByName("Eggs"));
    }

    /** The labels of the list's group rows, as the list draws them. */
    static String groupLabels(android.app.Activity screen, int listId) {
        ExpandableListView view = (ExpandableListView) screen.findViewById(listId);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        StringBuilder labels = new StringBuilder("[");
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Each group view is drawn collapsed and without a view to reuse, so its label is the
            // adapter's current text for that group.
            TextView label = (TextView) adapter.getGroupView(i, false, null, view).findViewById(R.id.tvGroup);
            labels.append(i > 0 ? ", " : "").append(label.getText());
        }
        return labels.append("]").toString();
    }
}
