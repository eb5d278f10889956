/*
 * Supplies an expandable list of categories as groups and their items as children, filtered by two
 * flags: show items the category holds (active) and show items it lacks (inactive). A database
 * change or a flag change calls update, which rebuilds the category list in _update on a new
 * thread and posts the result to a Handler, so the swap and notifyDataSetChanged run on the thread
 * that built the adapter. Children are not computed then. Each group's item array starts null, is
 * filled on first request by getChildArray, and stays cached until the next swap. Subclasses
 * supply the group and child views.
 */
package com.brarivia.hd;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.brarivia.hd.model.Category;
import com.brarivia.hd.model.Database;
import com.brarivia.hd.model.Item;

import java.util.Arrays;
import java.util.Vector;

public abstract class ItemExpandableListAdapter extends BaseExpandableListAdapter implements
		HoneyDewService.DatabaseChangedListener {

	/**
	 * Groups currently shown; replaced together with items in the posted Runnable so group indexes
	 * and the child cache line up.
	 */
	private Category[] categories;
	/**
	 * Per-group child cache indexed like categories; a null entry means not built yet.
	 */
	private Item[][] items;
	protected Activity context;
	LayoutInflater inflator;
	private Database db;
	private boolean showInactive = false;
	private boolean showActive = true;
	/**
	 * Created in the constructor, so posted work runs on that thread's Looper.
	 */
	private Handler refresh;

	public ItemExpandableListAdapter(Activity context, boolean showActive, boolean showInactive) {
		refresh = new Handler();
		categories = new Category[0];
		items = new Item[0][];
		this.inflator = context.getLayoutInflater();
		this.context = context;
		this.showActive = showActive;
		this.showInactive = showInactive;
	}

	public ItemExpandableListAdapter(Activity context) {
		this(context, true, false);
	}

	public void setShowInactive(boolean show) {
		this.showInactive = show;
		// Passing null reuses the last database seen; before any database arrives nothing is
		// rebuilt.
		update(null);
	}

	public boolean getShowInactive() {
		return showInactive;
	}

	public void setShowActive(boolean show) {
		this.showActive = show;
		update(null);
	}

	public boolean getShowActive() {
		return showActive;
	}

	@Override
	public abstract View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

	@Override
	public synchronized int getChildrenCount(int groupPosition) {
		return getChildArray(groupPosition).length;
	}

	@Override
	public int getGroupCount() {
		return categories.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Category hash shifted left 8 bits; getChildId ORs the item hash into this same value.
		return ((long) getGroup(groupPosition).hashCode()) << 8;
	}

	@Override
	public abstract View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public Category getGroup(int groupPosition) {
		return categories[groupPosition];
	}

	private synchronized Item[] getChildArray(int groupPosition) {
		if (items[groupPosition] == null) {
			Category cat = getGroup(groupPosition);
			Item[] lItems;
			if (this.showInactive && this.showActive) {
				lItems = cat.getAllItems(Category.SORT_MODE_IN_USE_THEN_NAME);
			} else if (this.showActive) {
				lItems = cat.getActiveItems();
				// Only the active-only view is sorted by name here; the other branches keep the
				// order getAllItems(Category.SORT_MODE_IN_USE_THEN_NAME) returns.
				Arrays.sort(lItems, Item.getNameComparator());
			} else if (this.showInactive) {
				Item[] allItems = cat.getAllItems(Category.SORT_MODE_IN_USE_THEN_NAME);
				// Inactive means present in the full list but not held by the category. With 5
				// items of which 2 are active, the array gets 3 slots and the loop copies the 3
				// for which hasItem is false; idx ends the loop once every slot is filled.
				lItems = new Item[allItems.length - cat.activeItemCount()];
				int idx = 0;
				for (int i = 0; i < allItems.length && idx < lItems.length; i++) {
					if (!cat.hasItem(allItems[i])) {
						lItems[idx++] = allItems[i];
					}
				}
			} else {
				lItems = new Item[0];
			}
			items[groupPosition] = lItems;
		}
		return items[groupPosition];
	}

	@Override
	public synchronized Item getChild(int groupPosition, int childPosition) {
		return getChildArray(groupPosition)[childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		Item i = getChild(groupPosition, childPosition);
		long catHash = getGroup(groupPosition).hashCode();
		long itemHash = i.hashCode();
		// Example: a category hash of 1 gives 256, so an item hash of 3 yields 259.
		return (catHash << 8) | itemHash;
	}

	public void databaseChanged(Database d) {
		this.db = d;
		update(d);
	}

	public void update(Database d) {
		if (d != null) {
			this.db = d;
		}
		if (db != null) {
			// The rebuild runs off the calling thread; because _update is synchronized,
			// overlapping rebuilds run one after another.
			new Thread() {
				public void run() {
					_update();
				}
			}.start();
		}
	}

	private synchronized void _update() {
		Database d = this.db;
		if (d != null) {
			Category[] cats = d.getSortedCategories();
			final Category[] fCats;
			final Item[][] fItems;
			if (this.showInactive && this.showActive) {
				fCats = cats;
				fItems = new Item[cats.length][];
			} else if (showActive) {
				Vector<Category> vec = new Vector<Category>(cats.length);
				for (int i = 0; i < cats.length; i++) {
					Category cat = cats[i];
					if (cat.activeItemCount() > 0) {
						vec.add(cat);
					}
				}
				cats = new Category[vec.size()];
				fCats = vec.toArray(cats);
				// A fresh all-null cache, so children are recomputed under the current flags.
				fItems = new Item[cats.length][];
			} else if (showInactive) {
				Vector<Category> vec = new Vector<Category>(cats.length);
				for (int i = 0; i < cats.length; i++) {
					Category cat = cats[i];
					if ((cat.allItemCount() - cat.activeItemCount()) > 0) {
						vec.add(cat);
					}
				}
				cats = new Category[vec.size()];
				fCats = vec.toArray(cats);
				fItems = new Item[cats.length][];
			} else {
				fCats = new Category[0];
				fItems = new Item[0][];
			}
			// Both arrays are swapped on the handler's thread right before notifyDataSetChanged,
			// so the list never pairs new categories with an old cache.
			refresh.post(new Runnable() {
				public void run() {
					categories = fCats;
					items = fItems;
					notifyDataSetChanged();
				}
			});
		}
	}
}
