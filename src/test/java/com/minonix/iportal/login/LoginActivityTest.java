/*
 * Robolectric tests of the login screen and the campus-network check, plus public static helpers
 * that other test classes reuse. network stores the campus ranges and sets the shadow Wi-Fi
 * address and mobile-data state, and submit fills in the form and clicks login. startVpn points
 * the Urls VPN fields at a VpnStandIn, and allowVpn goes through the SDK's consent screen and
 * starts TelnelioVpnService. closeVpn must follow, in a finally block, to tear all of that down.
 * MainActivity.isLogin is static and is set by a successful login, so it is cleared after every
 * test.
 */
package com.minonix.iportal.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import com.Telnelio.TunnelSdk.service.TelnelioUtilActivity;
import com.Telnelio.TunnelSdk.service.TelnelioVpnService;
import com.Telnelio.TunnelSdk.jobs.SdkJobBase;
import com.minonix.iportal.EditLoginInfoActivity;
import com.minonix.iportal.LoginActivity;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.PortalTestBase;
import com.minonix.iportal.R;
import com.minonix.iportal.app.DefaultAppInstallActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.util.IpUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;

import stubserver.VpnStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends PortalTestBase {
    /**
     * Names of the static Urls fields that startVpn overwrites; the order must match the values
     * array in startVpn, since host, three ports and secret are paired by index.
     */
    private static final String[] VPN = {"VpnHost", "VpnPort", "VpnDoorPort", "VpnSpaPort", "VpnSpaSecret"};
    /**
     * One slot per name in VPN, filled once by the static block below so closeVpn can put the
     * app's own values back.
     */
    private static final Object[] VPN_DEFAULTS = new Object[VPN.length];

    static {
        // Runs at class load, before any test can call startVpn, so the captured values are the
        // defaults and not values left behind by an earlier test.
        for (int i = 0; i < VPN.length; i++) {
            VPN_DEFAULTS[i] = ReflectionHelpers.getStaticField(Urls.class, VPN[i]);
        }
    }

    /**
     * Login sets the static MainActivity.isLogin to true, as
     * goodPasswordStoresUserAndConfigsAndRoutesOn checks; clearing it keeps the next test in this
     * JVM from starting logged in.
     */
    @After
    public void restore() {
        MainActivity.isLogin = false;
    }

    /** The campus IP ranges stored (as the start stores them); Wi-Fi with this address; mobile data on or off. */
    public static void network(String wifiIp, boolean mobileData) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getInstance(app).savePersistSys("Anau_getIp", "10.0.0.0-10.255.255.255#172.16.0.0-172.31.255.255");
        // One State serves as both the plain state and, by name, the detailed state, so CONNECTED
        // maps to DetailedState.CONNECTED and DISCONNECTED to DetailedState.DISCONNECTED.
        NetworkInfo.State state = mobileData ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // Only the mobile entry is replaced; a connected mobile network makes ipIsInRange report
        // off campus even with a campus Wi-Fi address.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_MOBILE, 0, true, state));
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is always enabled and connected here; only its address varies, parsed from the
        // literal IP string.
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(wifiIp));
        shadowOf(wm).setConnectionInfo(info);
    }

    /**
     * The click may reject the input at once, as a blank password does, or start a network
     * request, so callers check later results with waitFor or toastSays rather than right after
     * this returns.
     */
    public static void submit(LoginActivity a, String user, String password) {
        ((EditText) a.findViewById(R.id.username_login)).setText(user);
        ((EditText) a.findViewById(R.id.password_login)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
    }

    /** The VPN stand-in (a type-one controller) knowing student1; the app's VPN settings point at it until closeVpn. */
    public static VpnStandIn startVpn() throws Exception {
        // student1 with pass1001 is the same pair the portal accepts in
        // goodPasswordStoresUserAndConfigsAndRoutesOn, so one login works against both servers.
        VpnStandIn vpn = VpnStandIn.start().addUser("student1", "pass1001").typeOneOnly(true);
        // The controller port fills both VpnPort and VpnDoorPort, giving five values for the five
        // names in VPN.
        String port = String.valueOf(vpn.controllerPort());
        String[] values = {vpn.host(), port, port, String.valueOf(vpn.spaPort()), vpn.spaSecret()};
        for (int i = 0; i < VPN.length; i++) {
            // These are static fields, so every later reader of Urls in this JVM sees the new
            // values until closeVpn restores them.
            ReflectionHelpers.setStaticField(Urls.class, VPN[i], values[i]);
        }
        return vpn;
    }

    /**
     * Teardown order: the tunnel service first (null when the test failed before allowVpn
     * returned), then the server, then the SDK's static state, then the saved Urls values, so a
     * failed test leaves nothing behind.
     */
    public static void closeVpn(VpnStandIn vpn, ServiceController<TelnelioVpnService> tunnel) {
        if (tunnel != null) {
            tunnel.destroy();
        }
        vpn.close();
        SdkJobBase.resetSdk();
        for (int i = 0; i < VPN.length; i++) {
            ReflectionHelpers.setStaticField(Urls.class, VPN[i], VPN_DEFAULTS[i]);
        }
    }

    /** After the login click: the SDK authenticates at the gateway, then asks for Android's VPN consent. */
    public static void consentAsked() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the SDK tells a second later that no tunnel runs
        // peek leaves the consent intent queued, so allowVpn can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /** The user allows the VPN the SDK asks for, and Android starts its service. */
    public static ServiceController<TelnelioVpnService> allowVpn() throws Exception {
        consentAsked();
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Builds the SDK's consent activity from the queued intent; setting it up makes it ask
        // Android for VPN permission through startActivityForResult.
        Activity ask = Robolectric.buildActivity(TelnelioUtilActivity.class, app.getNextStartedActivity()).setup().get();
        // Returns RESULT_OK for that request, as if the user had accepted the system dialog.
        shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Robolectric only records the service intent the SDK sends after consent, so the service
        // is built from it and given onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(TelnelioVpnService.class, app.getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * Polls rather than asserting once, since most refusals arrive after a round trip to the
     * portal.
     */
    private static void toastSays(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void goodPasswordStoresUserAndConfigsAndRoutesOn() throws Exception {
        network("172.16.5.9", false);
        final LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        submit(a, "student1", "pass1001");
        // Finishing is not enough on its own: the wait also covers the two cluster rows, g100 and
        // g200, stored during login.
        waitFor(() -> a.isFinishing() && DBHelper.getInstance(a).getClusterDao().countOf() == 2);
        assertEquals(1001L, SeuMobileUtil.getCurrentUser().getId());
        assertTrue(MainActivity.isLogin);
        // no installed app yet: on to the default-app install screen
        assertEquals(DefaultAppInstallActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // student1's own msg config, not the portal's default (isVoiceAlert "1")
        assertEquals("1", PreferenceUtil.getInstance(a).queryPersistUserString("exitIsReceiveMsg"));
        assertEquals("0", PreferenceUtil.getInstance(a).queryPersistUserString("msgVoiceConfig"));
        // The same per-user config sets each cluster's message toggle by id: on for g100, off for
        // g200.
        assertEquals(1, DBHelper.getInstance(a).getClusterDao().queryForId("g100").getMsgToggle());
        assertEquals(0, DBHelper.getInstance(a).getClusterDao().queryForId("g200").getMsgToggle());
    }

    @Test
    public void refusedLoginsShowTheirMessages() throws Exception {
        network("10.1.2.3", false);
        final LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        // A blank password is refused before any request is made, so the toast is asserted at once
        // instead of waited for.
        submit(a, "student1", " ");
        assertEquals("请输入正确的用户名或密码", ShadowToast.getTextOfLatestToast());
        // Each refusal from here on comes back from the portal, and each one is told apart only by
        // its toast text.
        submit(a, "student1", "wrong");
        toastSays("用户名或密码错误，请重新输入");
        submit(a, "graduate1", "pass1005");
        toastSays("该学号/工号已不是在校师生了");
        submit(a, "banned1", "pass1006");
        toastSays("此账号已禁用");
        // 20010: the portal's URL-encoded lock text, shown decoded
        portal.data().getAsJsonObject("login").addProperty("maxFailures", 1);
        portal.data().getAsJsonObject("login").addProperty("lockMinutes", 7);
        submit(a, "teacher1", "wrong");
        toastSays("登录账号已锁定，请7分钟后再试一次");
        // 20003 without actionUrl: the first-login alert; with one: the edit page opens on it
        submit(a, "fresh2", "pass1004");
        waitFor(() -> a.getString(R.string.first_login_error).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        submit(a, "fresh1", "pass1003");
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        // getNextStartedActivityForResult removes the queued intent, so it is read once and then
        // checked.
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(EditLoginInfoActivity.class.getName(), edit.getComponent().getClassName());
        // The editUrl extra is the portal's base URL followed by the editInfo path, with the
        // account as its query parameter.
        assertEquals(portal.url() + "mobile/user/editInfo?account=fresh1", edit.getStringExtra("editUrl"));
        // With the portal closed the next login cannot connect; the assertNull checks that a
        // failed request leaves no current user set.
        portal.close();
        submit(a, "student1", "pass1001");
        toastSays("无法连接到服务器,请重试");
        assertNull(SeuMobileUtil.getCurrentUser());
    }

    @Test
    public void closedLoginScreenLeavesTheTunnelEvents() {
        // After setup, which runs create, start and resume, the screen must be registered with the
        // default EventBus; after pause, stop and destroy it must no longer be registered.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        assertTrue(EventBus.getDefault().isRegistered(screen.get()));
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(screen.get()));
    }

    @Test
    public void campusRangesDecideOnCampus() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // ipExistsInRange checks one start-end range with both ends included, and ignores spaces
        // around the address or the range.
        assertTrue(IpUtil.ipExistsInRange("10.0.0.0", "10.0.0.0-10.255.255.255"));
        assertTrue(IpUtil.ipExistsInRange(" 10.255.255.255", " 10.0.0.0-10.255.255.255 "));
        assertFalse(IpUtil.ipExistsInRange("11.0.0.0", "10.0.0.0-10.255.255.255"));
        // A value with no '-' is not taken as a range, so even an identical single address gives
        // false.
        assertFalse(IpUtil.ipExistsInRange("10.0.0.1", "10.0.0.1"));
        network("172.31.255.255", false); // in the second '#'-separated range
        // ipIsInRange combines the ranges stored by network with the current Wi-Fi address and the
        // mobile-data state.
        assertTrue(IpUtil.ipIsInRange(app));
        network("192.168.1.1", false);
        assertFalse(IpUtil.ipIsInRange(app));
        network("10.1.2.3", true); // mobile data is off campus whatever the Wi-Fi address
        assertFalse(IpUtil.ipIsInRange(app));
    }
}
