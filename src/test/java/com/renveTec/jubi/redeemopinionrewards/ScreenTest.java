/*
 * Each test gets a new BackendServer on BackendServer.PORT before it runs and loses it afterwards.
 * Nothing that subclasses seed into backend's maps carries over to the next test.
 */
package com.renveTec.jubi.redeemopinionrewards;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** Runs each screen's test against the backend stand-in, started in-process on app_base_url's port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(BackendServer.PORT);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Idles the main looper, where Volley and the sign-in tasks answer, until done or about five seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Waits at most 250 rounds of 20 ms; when time runs out it returns quietly and leaves the
        // failure to the caller's asserts.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
