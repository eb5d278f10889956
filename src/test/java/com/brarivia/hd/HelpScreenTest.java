/*
 * Tests that the list screen's help menu starts HelpScreen for that screen's page, that HelpScreen
 * shows its text and turns each button into a browser or mail intent, and that TextScreen shows
 * the title and content it is given as extras.
 */
package com.brarivia.hd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {

    @Test
    public void theHelpMenuOpensHelpForTheScreenWithItsLinks() {
        TestHost.service();
        ListScreen list = Robolectric.buildActivity(ListScreen.class).setup().get();
        TestHost.idle();

        // clickMenuItem returns true only if the menu item was found and handled.
        assertTrue(shadowOf(list).clickMenuItem(R.id.HelpMenuItem));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(HelpScreen.class.getName(), intent.getComponent().getClassName());
        // The page is passed in the "helpScreen" extra, and the screen-help button later appends
        // it to HELP_SITE.
        assertEquals(HdConstants.HELP_PAGE_ANDROID_LIST, intent.getStringExtra("helpScreen"));

        // Robolectric records started intents without launching them, so the captured intent is
        // used to build the help screen by hand.
        HelpScreen help = Robolectric.buildActivity(HelpScreen.class, intent).setup().get();
        String text = ((TextView) help.findViewById(R.id.Text)).getText().toString();
        // Only the first and fourth help strings are checked to be present in the text.
        assertTrue(text.contains(help.getString(R.string.help1)) && text.contains(help.getString(R.string.help4)));
        assertEquals(HdConstants.HELP_SITE + HdConstants.HELP_PAGE_ANDROID_LIST, browse(help, R.id.ScreenHelpButton));
        assertEquals(HdConstants.HELP_SITE + HdConstants.HELP_PAGE_USER_MANUAL, browse(help, R.id.UserManualButton));
        assertEquals(HdConstants.FORUMS_URL, browse(help, R.id.ForumsButton));

        help.findViewById(R.id.EmailButton).performClick();
        Intent mail = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { HdConstants.SUPPORT_EMAIL }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void theTextScreenShowsItsTitleAndContent() {
        // This test builds no service, so TextScreen needs nothing but its "title" and "content"
        // extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextScreen.class)
                .putExtra("title", "HoneyDew Update Summary").putExtra("content", "Milk added to Groceries");
        TextScreen screen = Robolectric.buildActivity(TextScreen.class, intent).setup().get();

        assertEquals("HoneyDew Update Summary", screen.getTitle().toString());
        assertEquals("Milk added to Groceries", ((TextView) screen.findViewById(R.id.Text)).getText().toString());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only the intent
     * fired by its own button.
     */
    private static String browse(Activity screen, int button) {
        screen.findViewById(button).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser.getDataString();
    }
}
