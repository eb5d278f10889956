package com.brarivia.hd;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import standin.HoneyDewServer;

/**
 * Starts the stand-in server on a free loopback port before any test runs and points the app at
 * it, so that HdConstants reads that address in every test class.
 */
public class StandInServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("honeydew.server") == null) {
            System.setProperty("honeydew.server", HoneyDewServer.start(0).getBaseUrl());
        }
    }
}
