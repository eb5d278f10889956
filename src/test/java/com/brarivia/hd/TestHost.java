package com.brarivia.hd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.HoneyDewServer;

/**
 * The host's part that Robolectric leaves out: it creates HoneyDewService and answers binds with
 * its binder, and it starts the stand-in server once for the whole run, pointing the app at it.
 */
public final class TestHost {

    /**
     * Must run before HdConstants is first used in a test class, since its URLs are read once.
     */
    public static synchronized String server() throws Exception {
        String url = System.getProperty("honeydew.server");
        if (url == null) {
            url = HoneyDewServer.start(0).getBaseUrl();
            System.setProperty("honeydew.server", url);
        }
        return url;
    }

    public static HoneyDewService service() {
        HoneyDewService service = Robolectric.buildService(HoneyDewService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HoneyDewService.class),
                service.onBind(null));
        return service;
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
