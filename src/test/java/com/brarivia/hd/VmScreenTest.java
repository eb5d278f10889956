/*
 * Checks how ImportScreen runs ForegroundTask work behind a progress dialog. The cancel button
 * must interrupt a running task, close the dialog and leave the screen able to start another task.
 * A pause and resume must replace the dialog with a single new one, which closes once the task
 * ends. Latches let the test thread wait for the task's thread instead of sleeping for a fixed
 * time.
 */
package com.brarivia.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.brarivia.ui.ForegroundTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VmScreenTest {

    @Test
    public void cancelOnTheProgressDialogCancelsTheTask() throws Exception {
        TestHost.service();
        ImportScreen screen = Robolectric.buildActivity(ImportScreen.class).setup().get();
        TestHost.idle();
        // started lets the test press cancel only once doAction is running. interrupted is counted
        // down only if the 10 second sleep is cut short, so awaiting it proves that the cancel
        // reached the task's thread.
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch interrupted = new CountDownLatch(1);
        ForegroundTask.ForegroundTaskImpl task = new ForegroundTask.ForegroundTaskImpl() {
            public void doAction() {
                started.countDown();
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    interrupted.countDown();
                }
            }
        };

        screen.runForegroundTask("Working...", task);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog shows the message passed to runForegroundTask in its StatusText view.
        assertEquals("Working...", ((TextView) progress.findViewById(R.id.StatusText)).getText().toString());
        // Cancel while the task runs; one cancelled before it starts is skipped, not interrupted.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        progress.findViewById(R.id.CancelButton).performClick();
        // idle runs whatever the click posted to the main thread.
        TestHost.idle();

        assertTrue(interrupted.await(5, TimeUnit.SECONDS));
        // settle lets the task finish ending before its cancelled flag and the dialog are checked.
        TestHost.settle();
        assertTrue(task.isCancelled());
        assertFalse(progress.isShowing());
        // The screen can run the next task.
        screen.runForegroundTask("Again", new ForegroundTask.ForegroundTaskImpl() {
            public void doAction() {
            }
        });
    }

    @Test
    public void pauseAndResumeLeaveOneProgressDialog() throws Exception {
        TestHost.service();
        ActivityController<ImportScreen> controller = Robolectric.buildActivity(ImportScreen.class).setup();
        TestHost.idle();
        final CountDownLatch release = new CountDownLatch(1);
        // The task blocks on release for up to 10 seconds, so it is still running through the
        // pause and resume below.
        controller.get().runForegroundTask("Working...", new ForegroundTask.ForegroundTaskImpl() {
            public void doAction() {
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
        });
        Dialog first = ShadowDialog.getLatestDialog();

        // Pausing and resuming makes the screen show a fresh dialog for the running task. The old
        // one must be closed, so only one stays on screen.
        controller.pause().resume();
        Dialog second = ShadowDialog.getLatestDialog();
        try {
            assertFalse(first.isShowing());
            assertTrue(second.isShowing());
        } finally {
            // Tasks run one after another, so this one must end for the next test's.
            release.countDown();
        }
        TestHost.settle();
        // Once release lets doAction return, the second dialog must close too.
        assertFalse(second.isShowing());
    }
}
