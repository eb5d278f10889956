/*
 * Checks what MainScreen sets up when it starts in Robolectric: its two tabs, whether an ad view
 * goes into the ad container depending on the account's paid flag, and whether a ListScreen
 * created with MainScreen as its parent ends up using MainScreen's service. Each test first gets
 * the service from TestHost and changes its settings or database. Only then does it build the
 * activity and let TestHost idle before asserting, so the screen sees the state the test prepared.
 */
package com.brarivia.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.adwhirl.AdWhirlLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startsWithBothTabsAndAnAdForAFreeAccount() {
        // The returned service is not kept here, but the call has to come before the activity is
        // built, just as the other tests change the service before setup.
        TestHost.service();
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        TestHost.idle();

        ShadowTabHost tabs = shadowOf(main.getTabHost());
        assertEquals("Add", shadowOf(tabs.getSpecByTag("add")).getIndicatorLabel());
        assertEquals("List", shadowOf(tabs.getSpecByTag("list")).getIndicatorLabel());
        ViewGroup ads = (ViewGroup) main.findViewById(R.id.AdContainer);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdWhirlLayout);
    }

    @Test
    public void embeddedListScreenGetsTheServiceFromMainScreen() throws Exception {
        HoneyDewService service = TestHost.service();
        // Putting one item into Garden gives the list the single group that the final assertion
        // counts.
        service.getDatabase().getCategoryByName("Garden").addItem(service.getDatabase().getItemByName("Seeds"));
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        TestHost.idle();

        ActivityController<ListScreen> child = Robolectric.buildActivity(ListScreen.class);
        // The parent must be set before setup(), because setup runs the child's creation, where it
        // reaches its parent the way a tab host's child would.
        shadowOf(child.get()).setParent(main);
        ListScreen list = child.setup().get();
        TestHost.settle();
        // assertSame checks identity: the child has to reuse MainScreen's own service object, not
        // an equal or separate one.
        assertSame(service, list.service);
        ExpandableListView view = (ExpandableListView) list.findViewById(R.id.List);
        assertEquals(1, view.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void showsNoAdForAPaidAccount() {
        HoneyDewService service = TestHost.service();
        // Only a test may set the account paid; the server never does.
        service.getSettings().setIsPaid(true);
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        TestHost.idle();

        assertEquals(0, ((ViewGroup) main.findViewById(R.id.AdContainer)).getChildCount());
    }
}
