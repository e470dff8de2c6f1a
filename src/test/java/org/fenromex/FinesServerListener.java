/*
 * Points the app's service base addresses, which are read from system properties, at the local
 * fines server. Each test class also calls it from @BeforeClass.
 */
package org.fenromex;

import org.fenromex.stubserver.FinesServer;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in fines server (stubs/) once before any test, on a free port, and points the app at it
 * (fines.api.base, which RphApi reads once; chat.api.base for the support chat, which it also answers), so every
 * test and the start command talk to it. Named in pom.xml's
 * surefire configuration.
 */
public class FinesServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        // Each property is set only when it is absent, so a value given with -D wins and repeated
        // calls leave earlier settings alone. insapp depends on the same check and base as fines.
        if (System.getProperty("fines.api.base") == null) {
            System.setProperty("fines.api.base", FinesServer.start());
            System.setProperty("insapp.api.base", FinesServer.base() + "/insapp");
        }
        if (System.getProperty("chat.api.base") == null) System.setProperty("chat.api.base", FinesServer.start());
        if (System.getProperty("profile.api.base") == null) System.setProperty("profile.api.base", FinesServer.start() + "/");
        if (System.getProperty("kasko.api.base") == null) System.setProperty("kasko.api.base", FinesServer.start() + "/kasko/");
        if (System.getProperty("autoinfo.api.base") == null) System.setProperty("autoinfo.api.base", FinesServer.start() + "/autoinfo/");
    }
}
