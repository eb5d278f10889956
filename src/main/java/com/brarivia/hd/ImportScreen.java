/*
 * Lets the user paste or type text in the export format and merges it into the service's database.
 * Paste copies the clipboard into the field. Import parses the text with importText, saves through
 * setChanged and closes the screen. importText walks the lines while remembering the current
 * category, and files each item line under it. An item marked inactive is added to that category
 * and then removed from it through removeItem.
 */
package com.brarivia.hd;

import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brarivia.hd.model.Category;
import com.brarivia.hd.model.Database;
import com.brarivia.hd.model.Item;

/**
 * Imports text in the export's format (Category.toStringBuffer): a category name on a line of its
 * own, then its items indented by two spaces, an inactive one written as "  -item".
 */
public class ImportScreen extends HoneyDewScreen implements View.OnClickListener
{
    private static final String ITEM_PREFIX = "  ";
    /**
     * This prefix begins with ITEM_PREFIX, so every inactive line also passes the item test in
     * importText and is then told apart by this longer prefix.
     */
    private static final String INACTIVE_PREFIX = "  -";

    private EditText text;
    /**
     * Null until onServiceConnected runs; while it is null, Import only shows a toast.
     */
    private HoneyDewService service;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle("Import");
        setContentView(R.layout.import_screen);
        text = (EditText) findViewById(R.id.EditText);
        findViewById(R.id.PasteButton).setOnClickListener(this);
        findViewById(R.id.ImportButton).setOnClickListener(this);
        connectToService();
    }

    @Override
    public void onServiceConnected(HoneyDewService service)
    {
        super.onServiceConnected(service);
        this.service = service;
    }

    public void onClick(View v)
    {
        if (v.getId() == R.id.PasteButton)
        {
            CharSequence clip = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).getText();
            // A null clip leaves the field as it is.
            if (clip != null)
            {
                text.setText(clip);
            }
        }
        else if (text.getText().toString().trim().length() == 0)
        {
            // Any button other than Paste is Import; text that is only whitespace is refused here.
            Toast.makeText(this, "Please enter or paste the text to import", 3000).show();
        }
        else if (service == null)
        {
            Toast.makeText(this, "Screen still loading, please try again in a few seconds...", 3000).show();
        }
        else
        {
            // The text is parsed untrimmed, because leading spaces are what mark item lines.
            importText(service.getDatabase(), text.getText().toString());
            // setChanged saves the database and clears the publish date, so the imported items go
            // up with the next sync.
            service.setChanged();
            finish();
        }
    }

    /**
     * Item lines before the first category line have no category and are skipped.
     */
    static void importText(Database d, String input)
    {
        // Splits on LF or CRLF, so text in either style parses the same; "Food\r\n  milk\r\n
        // -eggs" gives three lines.
        String[] lines = input.split("\r?\n");
        Category category = null;
        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i];
            // Blank lines do not end a category: items after them still go to the last category
            // seen.
            if (line.trim().length() == 0)
            {
                continue;
            }
            // Any other non-blank line names a category, taken whole and untrimmed, including a
            // line that starts with a single space.
            if (!line.startsWith(ITEM_PREFIX))
            {
                category = d.getCategoryByName(line);
            }
            else if (category != null)
            {
                boolean inactive = line.startsWith(INACTIVE_PREFIX);
                // For "  -eggs" the three prefix characters are dropped, leaving "eggs"; for "
                // milk" two are dropped, leaving "milk"; trim then removes any further spaces.
                Item item = d.getItemByName(line.substring(inactive ? INACTIVE_PREFIX.length() : ITEM_PREFIX.length()).trim());
                category.addItem(item);
                if (inactive)
                {
                    category.removeItem(item);
                }
            }
        }
    }

    @Override
    protected String getHelpName()
    {
        return HdConstants.HELP_PAGE_ANDROID_IMPORT;
    }
}
