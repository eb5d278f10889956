/*
 * Shows categories as groups of an expandable list, each labelled with its count of inactive
 * items, and lets the user purge a whole category by long-press or context menu, or act on a
 * single item through the button on its row. Every purge request goes through doPurge, which needs
 * the service connection stored by onServiceConnected; markChanged then reloads the adapter from
 * the database and flags the service as changed. The adapter is registered as a database listener
 * while the screen is resumed and the service is connected, and removed on pause.
 */
package com.brarivia.hd;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brarivia.hd.model.Category;
import com.brarivia.hd.model.Item;

@SuppressWarnings("unchecked")
public class PurgeScreen extends HoneyDewScreen implements View.OnLongClickListener
{
  // Menu Constants
  private static final int MENU_PURGE = 1;

  private PurgeAdapter adapter;
  /**
   * Stays null until onServiceConnected runs, so registerListener does nothing before then, while
   * doPurge and markChanged assume it is already set.
   */
  private HoneyDewService hds;

  @SuppressWarnings("all")
  public void onCreate(Bundle savedState)
  {
    super.onCreate(savedState);

    setTitle("Purge Old Items");

    setContentView(R.layout.purge_screen);

    // The adapter must exist before connectToService, because onServiceConnected registers it as a
    // database listener.
    adapter = new PurgeAdapter();
    ExpandableListView elv = (ExpandableListView)findViewById(R.id.ListView);
    elv.setAdapter(adapter);
    registerForContextMenu(elv);
    connectToService();

    Toast.makeText(this, "Press and hold on a category to delete it...", 3000).show();
  }

  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    if(v instanceof ExpandableListView)
    {
      ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)menuInfo;
      int type = ExpandableListView.getPackedPositionType(info.packedPosition);
      int grp = ExpandableListView.getPackedPositionGroup(info.packedPosition);
      int chld = ExpandableListView.getPackedPositionChild(info.packedPosition);

      // Only group rows get a menu entry; a press on a child row adds nothing here.
      if(type == ExpandableListView.PACKED_POSITION_TYPE_GROUP)
      {
        Category category = adapter.getGroup(grp);
        menu.add(0, MENU_PURGE, 0, "Purge Entire Category");
      }
    }
  }

  public boolean onContextItemSelected(MenuItem item)
  {
    boolean retValue = false;

    switch(item.getItemId())
    {
      case MENU_PURGE:
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo();
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        int grp = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int chld = ExpandableListView.getPackedPositionChild(info.packedPosition);
        // The menu info carries the packed position of the pressed row, so the category is looked
        // up again from it rather than kept from onCreateContextMenu.
        if(type == ExpandableListView.PACKED_POSITION_TYPE_GROUP)
        {
          Category c = adapter.getGroup(grp);
          doPurge(c, null);
          retValue = true;
        }
        break;
    }

    return retValue;
  }

  /**
   * Adds or removes the adapter as a database listener; while hds is null nothing happens, and
   * onServiceConnected registers it once the connection arrives.
   */
  private void registerListener(boolean on)
  {
    if(hds != null)
    {
      if(on)
      {
        hds.addDatabaseListener(adapter);
      }
      else
      {
        hds.removeDatabaseListener(adapter);
      }
    }
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    registerListener(false);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    registerListener(true);
  }

  public void onServiceConnected(HoneyDewService service)
  {
    super.onServiceConnected(service);
    this.hds = service;
    registerListener(true);
  }

  /**
   * A null item means the whole category: a category with any active items, for example
   * activeItemCount 3, only gets a toast, while 0 lets the database purge it. With an item, the
   * database purges it only when category.hasItem returns false. Each purge that goes ahead ends
   * in markChanged.
   */
  private void doPurge(Category category, Item item)
  {
    if(item == null)
    {
      if(category.activeItemCount() > 0)
      {
        Toast.makeText(PurgeScreen.this, "This category has active items and cannot be purged", 2000).show();
      }
      else
      {
        hds.getDatabase().purgeCategory(category);
        markChanged();
      }
    }
    else
    {
      if(category.hasItem(item))
      {
        Toast.makeText(PurgeScreen.this, "This item cannot be deleted", 2000).show();
      }
      else
      {
        hds.getDatabase().purgeItem(item);
        markChanged();
      }
    }
  }

  /**
   * Reloads the adapter from the database first so the list reflects the purge, then marks the
   * service as changed.
   */
  private void markChanged()
  {
    adapter.update(hds.getDatabase());
    hds.setChanged();
  }

  /**
   * Group rows carry their Category as tag from getGroupView; any other view returns false so the
   * long press is not consumed.
   */
  public boolean onLongClick(View v)
  {
    Object o = v.getTag();
    boolean retValue = false;

    if(o instanceof Category)
    {
      Category category = (Category)o;
      retValue = true;
      doPurge(category, null);
    }

    return retValue;
  }

  @Override
  protected String getHelpName()
  {
    return HdConstants.HELP_PAGE_ANDROID_PURGE;
  }

  /**
   * The fields stay mutable so a recycled child row can reuse its listener and point it at the new
   * item and category.
   */
  private class ClickListener implements View.OnClickListener
  {
    public Item item;
    public Category category;

    public ClickListener(Item item, Category category)
    {
      this.item = item;
      this.category = category;
    }

    public void onClick(View v)
    {
      doPurge(category, item);
    }

  }

  public class PurgeAdapter extends ItemExpandableListAdapter 
  {
    public PurgeAdapter()
    {
      super(PurgeScreen.this, false, true);
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
    ViewGroup parent)
    {
      boolean isNew = false;

      // Inflate if needed
      if(convertView == null || convertView.getId() != R.id.ItemLayout)
      {
        convertView = inflator.inflate(R.layout.item, null);
        isNew = true;
      }

      // Get the item and category
      Item item = getChild(groupPosition, childPosition);
      Category cat = getGroup(groupPosition);

      // Setup the text
      TextView tv = (TextView)convertView.findViewById(R.id.tvChild);

      // Grab button click listener
      ImageButton ib = (ImageButton)convertView.findViewById(R.id.ItemButton);
      ClickListener cl;
      // Only freshly inflated rows get a new listener; a reused row already holds one in its
      // button tag from an earlier call, which is rebound here.
      if(isNew)
      {
        cl = new ClickListener(item, cat);
      }
      else
      {
        cl = (ClickListener)ib.getTag();
        cl.category = cat;
        cl.item = item;
      }

      // Click listener for the delete button
      ib.setTag(cl);
      ib.setOnClickListener(cl);

      // Actually set the values we just retrieved
      tv.setText(item.getValue());

      return convertView;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
      // Inflate if needed
      if(convertView == null || convertView.getId() != R.id.CategoryPurgeLayout)
      {
        LayoutInflater inflator = (LayoutInflater)PurgeScreen.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflator.inflate(R.layout.category_purge, null);
      }

      // Setup the text
      TextView tv = (TextView)convertView.findViewById(R.id.tvGroup);

      // Get the category and text the text
      Category cat = getGroup(groupPosition);
      // The count is of inactive items: allItemCount 7 with activeItemCount 2 shows as "Name (5)".
      tv.setText(cat.getName() + " (" + (cat.allItemCount() - cat.activeItemCount()) + ")");

      // Lets the long-click handler find the category
      convertView.setTag(cat);

      return convertView;
    }

  }

}
