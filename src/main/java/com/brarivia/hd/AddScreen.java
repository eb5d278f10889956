/*
 * Lets the user type an item and a category, each with a drop-down of the names the service's
 * database knows, and on Add files the item under the category in that database. The service
 * arrives through connectToServiceOrParent and then onServiceConnected. Until it does, the
 * drop-downs stay empty and Add only shows a toast. After each add, setChanged saves and announces
 * the change, the item field is cleared and the suggestions are rebuilt so that new names appear.
 */
package com.brarivia.hd;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import com.brarivia.hd.model.Category;
import com.brarivia.hd.model.Database;
import com.brarivia.hd.model.Item;

/**
 * Adds an item to a category. Both fields suggest the names the database knows, and picking a
 * known item fills in the category it was last used in.
 */
public final class AddScreen extends HoneyDewScreen {

	private AutoCompleteTextView itemInput;
	private AutoCompleteTextView categoryInput;
	/**
	 * Null until onServiceConnected runs; doAdd and refreshSuggestions both check it before
	 * touching the database.
	 */
	HoneyDewService service;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add);
		itemInput = (AutoCompleteTextView) findViewById(R.id.ItemInput);
		categoryInput = (AutoCompleteTextView) findViewById(R.id.CategoryInput);

		itemInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item field's adapter is built over Item objects in refreshSuggestions, so
				// the chosen row casts back to an Item.
				Item item = (Item) parent.getItemAtPosition(position);
				if (item.getLastCategory() != null)
					categoryInput.setText(item.getLastCategory().getName());
			}
		});
		Button add = (Button) findViewById(R.id.AddButton);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doAdd();
			}
		});

		connectToServiceOrParent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up names the database gained while the screen was away;
		// before the service connects, this returns at once.
		refreshSuggestions();
	}

	public void onServiceConnected(HoneyDewService service) {
		super.onServiceConnected(service);
		this.service = service;
		refreshSuggestions();
	}

	private void doAdd() {
		String itemName = itemInput.getText().toString().trim();
		String categoryName = categoryInput.getText().toString().trim();
		// Both fields are trimmed first, so input of spaces only counts as empty, and "  milk " is
		// looked up as "milk".
		if (itemName.length() == 0 || categoryName.length() == 0) {
			Toast.makeText(this, "Please enter an item and a category", 3000).show();
			return;
		}
		if (service == null) {
			Toast.makeText(this, "Screen still loading, please try again in a few seconds...", 3000).show();
			return;
		}
		Database d = service.getDatabase();
		Item item = d.getItemByName(itemName);
		Category category = d.getCategoryByName(categoryName);
		category.addItem(item);
		service.setChanged();

		// Only the item field is cleared, so several items can be added to the same category in a
		// row.
		itemInput.setText("");
		Toast.makeText(this, "Added " + item.getValue() + " to " + category.getName(), 2000).show();
		refreshSuggestions();
	}

	/**
	 * Does nothing until the service has connected.
	 */
	private void refreshSuggestions() {
		if (service == null)
			return;
		Database d = service.getDatabase();
		// A fresh adapter over the database's current lists replaces the old one; each row is
		// shown in the TextValue view of the item_drop_down layout.
		itemInput.setAdapter(new ArrayAdapter<Item>(this, R.layout.item_drop_down, R.id.TextValue, d.getAllItems()));
		categoryInput.setAdapter(new ArrayAdapter<Category>(this, R.layout.item_drop_down, R.id.TextValue, d.getAllCategories()));
	}

	protected String getHelpName() {
		return HdConstants.HELP_PAGE_ANDROID_ADD;
	}
}
