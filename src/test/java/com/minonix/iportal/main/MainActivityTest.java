/*
 * Robolectric tests of the main screen: its tab pages, the new-app announcement and the stored id
 * list behind it, the double back press that exits the process, and the VPN that is started for an
 * off-campus user. Each test starts on campus through LoginActivityTest.network in @Before. Tests
 * that need a user log in through the portal before MainActivity is built. The static
 * MainActivity.isLogin is cleared after each test.
 */
package com.minonix.iportal.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.Telnelio.TunnelSdk.jobs.SdkJobBase;
import com.Telnelio.TunnelSdk.service.TelnelioVpnService;
import com.minonix.iportal.IndexFragment;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.PortalTestBase;
import com.minonix.iportal.R;
import com.minonix.iportal.app.AppMainFragment;
import com.minonix.iportal.login.LoginActivityTest;
import com.minonix.iportal.msg.MsgMainFragment;
import com.minonix.iportal.news.NewsFragment;
import com.minonix.iportal.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import stubserver.VpnStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends PortalTestBase {
    /**
     * Preference wrapper shared by the tests, fetched after network has stored the campus ranges.
     */
    private PreferenceUtil prefs;

    @Before
    public void onCampus() throws Exception {
        LoginActivityTest.network("10.1.2.3", false);
        prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void restore() {
        MainActivity.isLogin = false;
    }

    /**
     * Clicks a footer radio button and drains the main looper so the fragment transaction has
     * committed; it returns whatever fragment R.id.content_main then holds.
     */
    private static Object page(MainActivity a, int tab) {
        ((RadioButton) a.findViewById(tab)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /**
     * Text of the newest alert dialog; it fails with a NullPointerException if none has been
     * shown, so callers wait for a dialog first.
     */
    private static String dialogText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void mainScreenShowsTabsAndNewApps() throws Exception {
        login("student1", "pass1001");
        // already checked today: onCreate's query runs all the same
        prefs.saveCacheSys("QUERY_CHECKED_TIME", System.currentTimeMillis());
        final MainActivity a = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Five new ids give a text that names three apps followed by the total of 5; a list of at
        // most three names is written out whole.
        assertEquals("有图书馆,课表,一卡通等5个新应用发布啦，快来看看吧！", dialogText());
        assertEquals(View.VISIBLE, a.findViewById(R.id.app_footer_update).getVisibility());
        assertEquals("101,102,103,104,105", prefs.queryPersistSysString("NEW_APPS_IDS"));
        // A fixed value, so NEW_APPS_TIME is stored from the portal's answer and not from the
        // device clock.
        assertEquals(1700000400000L, prefs.queryPersistSysLong("NEW_APPS_TIME"));
        // Each click swaps the page; clicking index_footer last shows that the first tab comes
        // back as well.
        assertTrue(page(a, R.id.app_footer) instanceof AppMainFragment);
        assertTrue(page(a, R.id.msg_footer) instanceof MsgMainFragment);
        assertTrue(page(a, R.id.news_footer) instanceof NewsFragment);
        assertTrue(page(a, R.id.index_footer) instanceof IndexFragment);
    }

    @Test
    public void newAppIdListsAreEdited() throws Exception {
        login("student1", "pass1001");
        final MainActivity a = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // onCreate's own query
        // The pause lets a second query answer, if one was sent, before the looper is drained, so
        // the unchanged id list below really shows that no query was resent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // a day's first start: the onResume that follows does not send it again
        assertEquals("101,102,103,104,105", prefs.queryPersistSysString("NEW_APPS_IDS"));
        // Forgets the earlier dialog so that the next waitFor sees only the dialog from the
        // following query.
        ShadowAlertDialog.reset();
        // a query adds to the stored lists; up to three names are listed whole
        prefs.savePersistSys("NEW_APPS_IDS", "3");
        prefs.savePersistSys("NEW_APPS_NAMES", "旧应用");
        // Called directly with this time, the query returns one app, 105; its id is appended to
        // the stored "3" and its name follows the stored name in the message.
        MainActivity.queryNewAppsFromNet(a, 1700000300000L);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("旧应用,校历发布啦，快来看看吧！", dialogText());
        assertEquals("3,105", prefs.queryPersistSysString("NEW_APPS_IDS"));
        // deleteNewApp removes only the whole id
        prefs.savePersistSys("NEW_APPS_IDS", "12,123,5,12");
        MainActivity.deleteNewApp(a, 12);
        // Both copies of 12 are removed while 123 stays, because whole comma-separated items are
        // compared and not substrings.
        assertEquals("123,5", prefs.queryPersistSysString("NEW_APPS_IDS"));
        MainActivity.deleteNewApp(a, 5);
        // Deleting an id that is not in the list, here 1, leaves the list unchanged.
        MainActivity.deleteNewApp(a, 1);
        assertEquals("123", prefs.queryPersistSysString("NEW_APPS_IDS"));
        MainActivity.deleteNewApp(a, 123);
        // Deleting the last id leaves an empty string, not null, and deleting it a second time is
        // harmless.
        MainActivity.deleteNewApp(a, 123);
        assertEquals("", prefs.queryPersistSysString("NEW_APPS_IDS"));
    }

    @Test
    public void backTwiceLeaves() {
        // No login is needed, since back handling does not depend on a user.
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows a toast and keeps the activity running.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // checkPermission is made a no-op so that installing this manager blocks nothing except
        // exit.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() { // the second back ends the process: caught here
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turning exit into an exception keeps the test JVM alive and carries the exit
                // status out to the assertion.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail();
        } catch (SecurityException e) {
            // The process would have ended with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is put back even when the assertion fails, so later tests are
            // unaffected.
            System.setSecurityManager(old);
        }
        // finish had already been called before System.exit was reached.
        assertTrue(a.isFinishing());
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF) // the stand-in's TLS servers run on the JDK's own provider
    @Config(shadows = SdkJobBase.Tun.class) // the host's TUN device
    public void offCampusUserGetsTheVpn() throws Exception {
        // The VPN settings are redirected before login, and closeVpn runs in finally whatever the
        // outcome.
        VpnStandIn vpn = LoginActivityTest.startVpn();
        ServiceController<TelnelioVpnService> tunnel = null;
        try {
            login("student1", "pass1001");
            // Switches to an off-campus Wi-Fi address after logging in, so MainActivity has to
            // start the VPN.
            LoginActivityTest.network("192.168.1.7", false);
            prefs.savePersistSys("NEW_APPS_TIME", Long.MAX_VALUE); // no new apps: no dialog but the VPN's
            Robolectric.setupActivity(MainActivity.class);
            // Waits for the SDK's consent request, accepts it and starts the tunnel service.
            tunnel = LoginActivityTest.allowVpn();
            // Exactly one successful gateway authentication reached the server.
            assertEquals(1, vpn.gatewayAuthOk());
            final Dialog vpnDialog = ShadowDialog.getLatestDialog();
            // The newest dialog is the VPN progress dialog, which stays open until the tunnel
            // reports that it has started.
            assertTrue(vpnDialog instanceof ProgressDialog);
            waitFor(() -> !vpnDialog.isShowing()); // closed by the tunnel-start event
        } finally {
            LoginActivityTest.closeVpn(vpn, tunnel);
        }
    }
}
