/*
 * Drives SettingsScreen through Robolectric. Pausing the screen saves the chosen sync interval and
 * schedules an alarm for AlarmReceiver one interval ahead. The account area swaps between its
 * logged-in and logged-out layouts. Pressing Manage Account before the service connects only shows
 * a wait toast. A service built afterwards reads the saved interval back, which shows the value
 * was stored, not only kept in the running service.
 */
package com.brarivia.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Test
    public void savesTheChosenSyncIntervalOnLeavingAndSchedulesTheSync() {
        HoneyDewService service = TestHost.service();
        ActivityController<SettingsScreen> controller = Robolectric.buildActivity(SettingsScreen.class).setup();
        TestHost.idle();
        SettingsScreen screen = controller.get();
        Spinner interval = (Spinner) screen.findViewById(R.id.CheckForUpdates);
        // A fresh service's interval shows as the 60-minute entry.
        assertEquals("Every 60 Minutes", interval.getSelectedItem().toString());

        // Position 4 is the entry saved as 7200000 ms, which is 120 minutes × 60 × 1000.
        interval.setSelection(4);
        // Taken just before pause so the alarm time can be bounded: it must lie between before +
        // 7200000 and now + 7200000.
        long before = System.currentTimeMillis();
        // The choice is saved and the alarm scheduled only when the screen pauses, not when the
        // selection changes.
        controller.pause();

        assertEquals(7200000, service.getSettings().getSyncInterval());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
                (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // With before = 1000 ms, for example, the trigger must be at least 7201000 ms and at most
        // the current time plus 7200000.
        assertTrue(alarm.triggerAtTime >= before + 7200000 && alarm.triggerAtTime <= System.currentTimeMillis() + 7200000);
        // Saved: a new start of the service reads it back.
        assertEquals(7200000, Robolectric.buildService(HoneyDewService.class).create().get()
                .getSettings().getSyncInterval());
    }

    @Test
    public void showsTheAccountOnceLoggedInAndLogOutReturnsToTheLoginButton() {
        Settings s = TestHost.service().getSettings();
        s.setEmail("shown@example.com");
        // With an email and a password stored, the screen treats the account as logged in.
        s.setPassword(new byte[] { 1, 2, 3 }, "0102");
        SettingsScreen screen = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        TestHost.idle();

        assertEquals("shown@example.com", text(screen, R.id.AccountEmail));
        assertEquals("Free", text(screen, R.id.AccountType));
        assertEquals("No", text(screen, R.id.EncryptionEnabled));
        // The inactive layout is absent from the view tree, not just hidden: findViewById returns
        // null for it.
        assertNotNull(screen.findViewById(R.id.LoggedInContainer).getParent());
        assertNull(screen.findViewById(R.id.NotLoggedInContainer));
        // The same button reads "Change Password" while logged in and "Forgot Password" after
        // logging out.
        assertEquals("Change Password", text(screen, R.id.ChangePasswordButton));

        // Logging out clears the login info, and the screen swaps its layouts in place without
        // being recreated.
        screen.findViewById(R.id.LogOut).performClick();

        assertEquals("Logged out.", ShadowToast.getTextOfLatestToast());
        assertTrue(s.needsLoginInfo());
        assertNull(screen.findViewById(R.id.LoggedInContainer));
        assertNotNull(screen.findViewById(R.id.NotLoggedInContainer));
        assertEquals("Forgot Password", text(screen, R.id.ChangePasswordButton));
    }

    @Test
    public void manageAccountBeforeTheServiceConnectsAsksToWait() {
        TestHost.serviceNeverConnects();
        SettingsScreen screen = Robolectric.buildActivity(SettingsScreen.class).setup().get();

        // The screen has no service yet, so the button gives only the toast below.
        screen.findViewById(R.id.ManageAccountButton).performClick();

        assertEquals("Screen still loading, please try again in a few seconds...", ShadowToast.getTextOfLatestToast());
    }

    private static String text(SettingsScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
