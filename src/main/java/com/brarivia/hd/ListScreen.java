/*
 * Shows every category with its items in an expandable list and lets the user add an item to a
 * category or remove it with a button on each row. The inner ViewAdapter builds rows from the base
 * adapter's filtered data. A click toggles membership, then markChanged rebuilds the adapter from
 * the service's database and flags the service as changed. The adapter receives database changes
 * only while the screen is resumed and the service is connected. An options menu item toggles
 * whether inactive items are shown.
 */
package com.brarivia.hd;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brarivia.hd.model.Category;
import com.brarivia.hd.model.Item;

public final class ListScreen extends HoneyDewScreen implements ServiceListener {

	private ViewAdapter adapter;
	/**
	 * Mirrors the adapter's flag so the menu title can be set before the menu opens.
	 */
	private boolean showInactive = false;
	HoneyDewService service;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

		connectToServiceOrParent();
		ExpandableListView list = (ExpandableListView) findViewById(R.id.List);
		list.setAdapter(adapter = new ViewAdapter(this));
		list.setSaveEnabled(true); // save the list item state
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mi = menu.findItem(R.id.ToggleInactive);
		mi.setTitle(showInactive ? "Hide Inactive" : "Show Inactive");
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.ToggleInactive:
			showInactive = !showInactive;
			adapter.setShowInactive(showInactive);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	protected void onPause() {
		super.onPause();
		// Stops database callbacks to the adapter while paused; onResume adds it again.
		registerListener(false);
	}

	protected void onResume() {
		super.onResume();
		registerListener(true);
	}

	private void registerListener(boolean register) {
		HoneyDewService service = this.service;
		// Null until onServiceConnected, which registers the adapter itself; this covers a service
		// that connects after onResume.
		if (service != null) {
			if (register) {
				service.addDatabaseListener(adapter);
			} else {
				service.removeDatabaseListener(adapter);
			}
		}
	}

	private void markChanged() {
		// Needs a connected service; the list is refreshed first, then the database is marked
		// changed in the service.
		adapter.update(service.getDatabase());
		service.setChanged();
	}

	public Context getContext() {
		// When hosted inside a parent activity, the parent serves as the context.
		return getParent() != null ? getParent() : this;
	}

	public void onServiceConnected(HoneyDewService service) {
		super.onServiceConnected(service);
		this.service = service;
		this.registerListener(true);
	}

	protected String getHelpName() {
		return HdConstants.HELP_PAGE_ANDROID_LIST;
	}

	private class ClickListener implements View.OnClickListener {

		public Item item;
		public Category category;

		public ClickListener(Item item, Category category) {
			this.item = item;
			this.category = category;
		}

		public void onClick(View v) {
			// Toggle: an item the category holds is removed, otherwise it is added.
			if (this.category.hasItem(this.item)) {
				this.category.removeItem(this.item);
				markChanged();
			} else {
				this.category.addItem(this.item);
				markChanged();
			}
		}
	}

	public class ViewAdapter extends ItemExpandableListAdapter {

		private Drawable addDrawable;
		private Drawable delDrawable;
		private int activeColor;
		private int inActiveColor;

		public ViewAdapter(Activity context) {
			super(context);
			this.addDrawable = getResources().getDrawable(android.R.drawable.ic_input_add);
			this.delDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
			this.activeColor = getResources().getColor(R.color.active_item);
			this.inActiveColor = getResources().getColor(R.color.inactive_item);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view;
			boolean needNewListener = false;
			// Only views inflated from the item layout are reused; any other view is replaced by a
			// fresh one with a new listener.
			if (convertView == null || convertView.getId() != R.id.ItemLayout) {
				view = inflator.inflate(R.layout.item, null);
				needNewListener = true;
			} else {
				view = convertView;
			}

			Item item = this.getChild(groupPosition, childPosition);
			Category cat = this.getGroup(groupPosition);

			TextView tv = (TextView) view.findViewById(R.id.tvChild);
			ImageButton button = (ImageButton) view.findViewById(R.id.ItemButton);
			// Membership picks both the icon (delete for held items, add otherwise) and the text
			// color.
			boolean inUse = cat.hasItem(item);
			button.setImageDrawable(inUse ? this.delDrawable : this.addDrawable);
			tv.setTextColor(inUse ? this.activeColor : this.inActiveColor);

			ClickListener listener;
			if (needNewListener) {
				listener = new ClickListener(item, cat);
			} else {
				// A reused row carries its listener in the button tag; that listener is retargeted
				// to this row's item and category instead of being replaced.
				listener = (ClickListener) button.getTag();
				listener.category = cat;
				listener.item = item;
			}
			button.setTag(listener);
			button.setOnClickListener(listener);

			tv.setText(item.getValue());
			return view;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view;
			if (convertView != null && convertView.getId() == R.id.CategoryLayout) {
				view = convertView;
			} else {
				LayoutInflater inflater = (LayoutInflater) ListScreen.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.category, null);
			}
			TextView tv = (TextView) view.findViewById(R.id.tvGroup);

			Category cat = this.getGroup(groupPosition);
			// Header shows the name with the held-item count, e.g. a category holding 2 items
			// shows "Fruit (2)".
			tv.setText(cat.getName() + " (" + cat.activeItemCount() + ")");
			return view;
		}
	}
}
