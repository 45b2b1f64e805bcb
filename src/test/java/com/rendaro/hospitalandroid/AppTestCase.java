package com.rendaro.hospitalandroid;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import hospitalserver.HospitalServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend replacement on the port the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected HospitalServer server;

    @Before
    public void startServer() throws Exception {
        server = HospitalServer.start(HospitalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** idles the main looper until the condition holds, for at most ten seconds */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
