package com.brarivia.hd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part that Robolectric leaves out: it creates HoneyDewService and answers binds with
 * its binder. StandInServerListener has started the stand-in server for the whole run.
 */
public final class TestHost {

    /** The stand-in server's base URL. */
    public static String server() {
        return System.getProperty("honeydew.server");
    }

    public static HoneyDewService service() {
        HoneyDewService service = Robolectric.buildService(HoneyDewService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HoneyDewService.class),
                service.onBind(null));
        return service;
    }

    /** Binds to HoneyDewService fail, so screens stay as they are before the service connects. */
    public static void serviceNeverConnects() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, HoneyDewService.class));
    }

    /** Runs what the main thread has been posted. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the background work (adapter filtering, sync, tasks), then idles the main thread. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
    }
}
