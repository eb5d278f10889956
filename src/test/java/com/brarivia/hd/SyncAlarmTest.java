/*
 * Runs one full background sync through the alarm path. A first HoneyDewService instance sets up
 * an account on the test server holding Bread in Bakery. The instance from TestHost takes over
 * that account's email and passwords, and the list screen is opened. Firing AlarmReceiver must
 * start UpdaterService, which the test then creates itself. Once Bakery with Bread reaches the
 * second database, another alarm must be scheduled, and the positive button of the offered dialog
 * must open a TextScreen that summarizes the received updates.
 */
package com.brarivia.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.brarivia.hd.model.Category;
import com.brarivia.hd.model.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SyncAlarmTest {

    @Test
    public void alarmSyncsWithTheServerAndOffersTheUpdates() throws Exception {
        // This device is created first: a service loads the files that the other one writes.
        HoneyDewService service = TestHost.service();
        // Another device creates the account with an item on the server.
        HoneyDewService first = Robolectric.buildService(HoneyDewService.class).create().get();
        Database d = first.getDatabase();
        d.getCategoryByName("Bakery").addItem(d.getItemByName("Bread"));
        // The test treats a null result from the login helper as success, so any message it
        // returns fails here before the second device is involved.
        assertNull(ServerSyncTest.login(first, "alarm@example.com", "secret", true, null));

        // This device is logged in to it, with the list screen in front.
        Settings s = first.getSettings();
        service.getSettings().setEmail(s.getEmail());
        // setPassword takes both the plain password and the server password from the first
        // device's settings, so this device uses the same account.
        service.getSettings().setPassword(s.getPassword(), s.getServerPassword());
        ListScreen screen = Robolectric.buildActivity(ListScreen.class).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setBackgroundDataSetting(true);

        // The receiver is called directly with an explicit intent. Robolectric records the service
        // it starts instead of running it, so the next lines fetch that intent and create
        // UpdaterService from it.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdaterService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(UpdaterService.class, started).create();
        TestHost.idle();
        // The sync runs off the main thread, so this polls every 50 ms for at most 100 rounds,
        // about 5 seconds. The loop relies on getCategoryByName with false returning null while
        // Bakery is still missing.
        for (int i = 0; i < 100 && service.getDatabase().getCategoryByName("Bakery", false) == null; i++) {
            Thread.sleep(50);
        }
        // settle gives the remaining background work and the main-thread posts time to finish
        // before the results are checked.
        TestHost.settle();

        Category bakery = service.getDatabase().getCategoryByName("Bakery", false);
        assertTrue(bakery.hasItem(service.getDatabase().getItemByName("Bread", false)));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // After the sync, a new alarm must be pending, so the next sync is already booked.
        assertNotNull(shadowOf(am).getNextScheduledAlarm());

        // The latest dialog is taken to be the update offer. idle then runs what the click posted,
        // before the started activity is read.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        Intent text = shadowOf(screen).getNextStartedActivity();
        assertEquals(TextScreen.class.getName(), text.getComponent().getClassName());
        // Robolectric does not launch started activities, so TextScreen is built from the captured
        // intent to check its title and text view.
        TextScreen shown = Robolectric.buildActivity(TextScreen.class, text).setup().get();
        assertEquals("HoneyDew Update Summary", shown.getTitle().toString());
        String content = ((TextView) shown.findViewById(R.id.Text)).getText().toString();
        assertTrue(content, content.startsWith("Updates received\n\n") && content.contains("Bread"));
    }
}
