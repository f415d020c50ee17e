package com.minonix.iportal.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Telnelio.TunnelSdk.jobs.SdkJobBase;
import com.Telnelio.TunnelSdk.service.TelnelioVpnService;
import com.minonix.iportal.GuideActivity;
import com.minonix.iportal.LoginActivity;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.PortalTestBase;
import com.minonix.iportal.R;
import com.minonix.iportal.WelcomeActivity;
import com.minonix.iportal.login.LoginActivityTest;
import com.minonix.iportal.msg.MsgMainFragment;
import com.minonix.iportal.util.IpUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.VpnStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the launcher on a first run, through login, to the main screen, printing what each
 * screen shows. Robolectric's phone is on mobile data, so off campus: the login goes through the VPN stand-in.
 * Run alone: mvn -B test -Dtest=AppStartTest
 */
@ConscryptMode(ConscryptMode.Mode.OFF) // the VPN stand-in's TLS server runs on the JDK's own providers
@Config(shadows = SdkJobBase.Tun.class) // the VPN service's TUN device
public class AppStartTest extends PortalTestBase {
    /**
     * Every controller that show sets up is kept here so closeScreens can tear each one down after
     * the test.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private VpnStandIn vpn;
    private ServiceController<TelnelioVpnService> tunnel;

    @After
    public void closeScreens() {
        // isLogin is read through the class, so it is static and would otherwise carry this login
        // into later tests.
        MainActivity.isLogin = false;
        LoginActivityTest.closeVpn(vpn, tunnel);
        // Each screen goes through pause, stop and destroy in lifecycle order, whether or not it
        // is already finishing.
        for (ActivityController<? extends Activity> c : screens) c.pause().stop().destroy();
    }

    private <T extends Activity> T show(String screen, Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return print(screen, c.get());
    }

    private static <T extends Activity> T print(String screen, T a) {
        // Runs any queued main-thread work first, so the texts read below reflect posted UI
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder("== " + screen + ": " + a.getClass().getName() + "\n");
        View content = a.findViewById(android.R.id.content);
        out.append("   action bar:\n");
        // The whole decor view is walked with the content subtree skipped, so this section lists
        // only views outside the content, such as the action bar.
        texts(a.getWindow().getDecorView(), content, out);
        out.append("   screen:\n");
        texts(content, null, out);
        System.out.print(out);
        return a;
    }

    private static void texts(View v, View skip, StringBuilder out) {
        // Returning here also skips all children, so a hidden container or the skipped content
        // prints nothing beneath it.
        if (!v.isShown() || v == skip) return;
        // EditText extends TextView, so it must be tested first; it prints its hint in brackets,
        // then its typed text, even when that text is empty.
        if (v instanceof EditText) {
            out.append("     [").append(((EditText) v).getHint()).append("] ").append(((EditText) v).getText()).append('\n');
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Line breaks are replaced with " / " so each view stays on one output line; empty
            // TextViews are left out.
            out.append("     ").append(v.getClass().getSimpleName()).append(": ")
                    .append(((TextView) v).getText().toString().replace("\n", " / ")).append('\n');
        }
        // Children are visited depth-first in index order, which sets the print order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), skip, out);
        }
    }

    private static Intent next(Class<?> expected) {
        // Two seconds of looper time let delayed starts, such as a splash timer, fire before the
        // queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        // A second queued start fails here, so each step must start exactly one screen.
        assertNull("one screen at a time", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        return i;
    }

    @Test
    public void launcherThroughLoginToMainScreen() throws Exception {
        vpn = LoginActivityTest.startVpn(); // knows student1

        show("splash", WelcomeActivity.class, null);
        // The wait ends only at flag value 1, which StartRoutesTest sees after a successful config
        // load (a failed one leaves 2).
        waitFor(() -> StartRoutesTest.prefs().queryPersistSysLong("Init_Net_Config_Tag") == 1);
        // first run: the guide, then the main screen
        Activity guide = show("guide", GuideActivity.class, next(GuideActivity.class));
        ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Clicking the first child of the guide's content starts the main screen.
        final MainActivity main = show("main", MainActivity.class, next(MainActivity.class));

        // the message tab needs a login
        main.findViewById(R.id.msg_footer).performClick();
        // The intent is kept because its request is matched later when login's result is handed
        // back to main.
        Intent toLogin = next(LoginActivity.class);
        final LoginActivity login = show("login", LoginActivity.class, toLogin);
        LoginActivityTest.submit(login, "student1", "pass1001");
        // off campus: the SDK logs in to the VPN stand-in, then asks for Android's VPN consent (granted here) and
        // starts its service; the tunnel start sends the portal login
        assertFalse(IpUtil.ipIsInRange(login));
        // Asserts that the Android VPN consent request was made before anything is granted.
        LoginActivityTest.consentAsked();
        assertNull(SeuMobileUtil.getCurrentUser()); // the portal login waits for the tunnel
        tunnel = LoginActivityTest.allowVpn();
        System.out.println("== VPN consent: granted");
        assertEquals(1, vpn.gatewayAuthOk());
        // The login screen finishes only after the portal login that the tunnel start sends has
        // completed.
        waitFor(login::isFinishing);
        System.out.println("== VPN: tunnel up, virtual IP " + vpn.assignedVirtualIp("student1") + "; portal login done, user "
                + SeuMobileUtil.getCurrentUser().getName());
        assertEquals(1001L, SeuMobileUtil.getCurrentUserId());

        // Screens built with separate controllers do not pass results to each other, so login's
        // result code and intent are handed to main here as the reply to toLogin.
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // After the result, main has the message tab checked and shows MsgMainFragment in its
        // content area.
        assertTrue(((RadioButton) main.findViewById(R.id.msg_footer)).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof MsgMainFragment);
        print("main (logged in)", main);
    }
}
