package com.minonix.iportal;

import android.os.Looper;

import com.minonix.iportal.login.LoginActivityTest;
import com.minonix.iportal.util.SeuHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.PortalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App job tests: the portal stand-in on a free loopback port, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {
    protected PortalServer portal;

    @Before
    public void startPortal() throws Exception {
        portal = PortalServer.start();
        SeuHttpClient.baseUrl = portal.url();
    }

    @After
    public void stopPortal() {
        SeuHttpClient.baseUrl = null;
        portal.close();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on it), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A user logged in on campus through the login screen; the screens it starts next are dropped. */
    protected static void login(String account, String password) throws Exception {
        LoginActivityTest.network("10.1.2.3", false);
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        LoginActivityTest.submit(a, account, password);
        waitFor(a::isFinishing);
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
    }
}
