/*
 * Runs the app on this machine. It starts HoneyDewServer on the port given as the first argument,
 * or any free port when none is given, and sets the system property the app reads its server
 * address from. JUnitCore then runs Launch, so Robolectric hosts MainScreen with an AddScreen as
 * its child. Launch prints the title, both tab labels with the current tab, and every visible text
 * of both screens. Failures are printed as stack traces, and the exit code is 0 only if the run
 * succeeded.
 */
package com.brarivia.hd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

import standin.HoneyDewServer;

/**
 * The app's start on this machine: starts the stand-in server, points the app at it, and launches
 * MainScreen in Robolectric (the Android host), with the Add tab's screen in it as the tab host
 * would launch it. Prints what the screens show. Not a test: surefire does not run it, and
 * JUnit only serves to enter Robolectric's sandbox.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        HoneyDewServer server = HoneyDewServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.setProperty("honeydew.server", server.getBaseUrl());
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.out.println("Stand-in server: " + server.getBaseUrl());
        Result result = new JUnitCore().run(Launch.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        server.stop();
        // The server is stopped first; the exit code is then 0 on success and 1 if the launch test
        // failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {

        @Test
        public void launchMainScreen() {
            TestHost.service();
            MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
            ActivityController<AddScreen> tab = Robolectric.buildActivity(AddScreen.class);
            // As in MainScreenTest, the parent is set before setup() so the child is created the
            // way the tab host would create it.
            shadowOf(tab.get()).setParent(main);
            AddScreen add = tab.setup().get();
            TestHost.idle();

            System.out.println("Screen: " + main.getTitle());
            ShadowTabHost host = shadowOf(main.getTabHost());
            System.out.println("Tabs: " + shadowOf(host.getSpecByTag("add")).getIndicatorLabel() + " | "
                    + shadowOf(host.getSpecByTag("list")).getIndicatorLabel() + " (current: "
                    + host.getCurrentTabSpec().getTag() + ")");
            print(main);
            System.out.println("Add tab:");
            print(add);
        }

        private static void print(Activity a) {
            // Starting at the decor view walks the whole window, not only the content layout.
            print(a.getWindow().getDecorView(), "  ");
        }

        private static void print(View v, String indent) {
            // A view that is not VISIBLE ends the walk for its whole subtree, because the return
            // comes before the recursion.
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            // TextView subclasses such as buttons and edit fields are printed too, labelled with
            // their simple class name, followed by the hint in brackets when one is set.
            if (v instanceof TextView) {
                String kind = v.getClass().getSimpleName();
                CharSequence hint = ((TextView) v).getHint();
                System.out.println(indent + kind + ": " + ((TextView) v).getText()
                        + (hint != null ? " [" + hint + "]" : ""));
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    // The same indent is passed down, so the output is a flat list rather than one
                    // indented by depth.
                    print(g.getChildAt(i), indent);
                }
            }
        }
    }
}
