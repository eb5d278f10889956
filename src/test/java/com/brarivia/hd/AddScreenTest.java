/*
 * Robolectric tests that drive the add screen the way a user would, by typing into its two inputs
 * and clicking Add, and then read the results back from the list screen's adapter and from the
 * service's database. Each test first calls TestHost.service(), so that screens built afterwards
 * bind to a live service, and then idles the main looper before typing.
 */
package com.brarivia.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarivia.hd.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddScreenTest {

    /**
     * Both fields are filled before the click, because the click is what reads them.
     */
    private static void add(AddScreen screen, String item, String category) {
        ((AutoCompleteTextView) screen.findViewById(R.id.ItemInput)).setText(item);
        ((AutoCompleteTextView) screen.findViewById(R.id.CategoryInput)).setText(category);
        screen.findViewById(R.id.AddButton).performClick();
    }

    @Test
    public void addedItemsShowInTheListAndToggleToInactive() throws Exception {
        HoneyDewService service = TestHost.service();
        AddScreen addScreen = Robolectric.buildActivity(AddScreen.class).setup().get();
        // Lets the screen finish connecting to the service before any input is typed.
        TestHost.idle();
        add(addScreen, "Milk", "Groceries");
        // The category differs from "Groceries" only in case and a trailing space, yet the test
        // expects one group labelled "Groceries (2)", so such names must resolve to the existing
        // category.
        add(addScreen, "Eggs", "groceries ");

        ListScreen list = Robolectric.buildActivity(ListScreen.class).setup().get();
        // settle rather than idle, since the adapter's filtering runs off the main thread.
        TestHost.settle();
        ExpandableListView view = (ExpandableListView) list.findViewById(R.id.List);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        assertEquals("Groceries (2)", text(adapter.getGroupView(0, true, null, view), R.id.tvGroup));
        // The test expects Eggs at child 0 and Milk at child 1, the reverse of the order they were
        // added in.
        assertEquals("Eggs", text(adapter.getChildView(0, 0, false, null, view), R.id.tvChild));

        View milkRow = adapter.getChildView(0, 1, false, null, view);
        assertEquals("Milk", text(milkRow, R.id.tvChild));
        // The row's button marks Milk inactive: the category no longer holds it, the label drops
        // to "Groceries (1)" and the group keeps one child.
        milkRow.findViewById(R.id.ItemButton).performClick();
        TestHost.settle();
        Category groceries = service.getDatabase().getCategoryByName("Groceries", false);
        assertFalse(groceries.hasItem(service.getDatabase().getItemByName("Milk", false)));
        assertEquals("Groceries (1)", text(adapter.getGroupView(0, true, null, view), R.id.tvGroup));
        assertEquals(1, adapter.getChildrenCount(0));
    }

    @Test
    public void pickingAKnownItemFillsItsLastCategory() {
        TestHost.service();
        AddScreen screen = Robolectric.buildActivity(AddScreen.class).setup().get();
        TestHost.idle();
        add(screen, "Soap", "Drugstore");

        AutoCompleteTextView item = (AutoCompleteTextView) screen.findViewById(R.id.ItemInput);
        AutoCompleteTextView category = (AutoCompleteTextView) screen.findViewById(R.id.CategoryInput);
        // Cleared so that the assertion below can only pass if the pick filled the field, not
        // because of text left over from add.
        category.setText("");
        // The dropdown is never shown, so the item field's adapter is wrapped in a plain ListView
        // and the field's click listener is called directly, with position 0 standing for Soap,
        // the only known item.
        ListView suggestions = new ListView(screen);
        suggestions.setAdapter(item.getAdapter());
        item.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        assertEquals("Drugstore", category.getText().toString());
    }

    @Test
    public void anEmptyFieldAddsNothing() {
        HoneyDewService service = TestHost.service();
        AddScreen screen = Robolectric.buildActivity(AddScreen.class).setup().get();
        TestHost.idle();
        // A category of a single space counts as empty.
        add(screen, "Bread", " ");
        assertEquals("Please enter an item and a category", ShadowToast.getTextOfLatestToast());
        // No item exists afterwards, so the refused add did not create "Bread" either.
        assertTrue(service.getDatabase().getAllItems().length == 0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
