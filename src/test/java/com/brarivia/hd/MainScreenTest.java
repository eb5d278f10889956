package com.brarivia.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.adwhirl.AdWhirlLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startsWithBothTabsAndAnAdForAFreeAccount() {
        TestHost.service();
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        TestHost.idle();

        ShadowTabHost tabs = shadowOf(main.getTabHost());
        assertEquals("Add", shadowOf(tabs.getSpecByTag("add")).getIndicatorLabel());
        assertEquals("List", shadowOf(tabs.getSpecByTag("list")).getIndicatorLabel());
        ViewGroup ads = (ViewGroup) main.findViewById(R.id.AdContainer);
        assertEquals(1, ads.getChildCount());
        assertNotNull(((AdWhirlLayout) ads.getChildAt(0)));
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
