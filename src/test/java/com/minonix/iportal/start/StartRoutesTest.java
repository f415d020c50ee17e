/*
 * Tests how the launcher fetches the client config from the stub portal and decides which screen
 * comes next. Each test seeds the portal's data and stored preferences. launch then builds
 * WelcomeActivity, waits until Init_Net_Config_Tag is nonzero, and collects every activity started
 * within two seconds of looper time. assertScreens compares the started class names in order, so
 * passing no classes asserts that nothing was started, as happens while a dialog holds the route.
 * The tests cover a stored config, an upgrade dialog followed by a counted popup ad, failed and
 * forced downloads, a gesture-lock route, and retry after a failed fetch.
 */
package com.minonix.iportal.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.PopWindowActivity;
import com.minonix.iportal.PortalTestBase;
import com.minonix.iportal.R;
import com.minonix.iportal.WelcomeActivity;
import com.minonix.iportal.lock.LockLoginActivity;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SettingManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.PortalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job A1: the launcher loads the client config and routes on. */
public class StartRoutesTest extends PortalTestBase {
    /**
     * Kept in opening order: the forced-update test reads index 1, the launcher opened by its
     * second launch.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * Destroying the screens takes them off the static otto bus, as the existing comment says, so
     * a later test's events do not reach them.
     */
    @After
    public void closeScreens() {
        // the otto bus is static: destroyed screens leave it
        for (ActivityController<? extends Activity> c : screens) c.pause().stop().destroy();
    }

    /**
     * Package-private so AppStartTest can read the same stored flags.
     */
    static PreferenceUtil prefs() {
        return PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Starts the launcher, waits for its config request, runs its timers; the screens it started, in order. */
    private List<Intent> launch() throws Exception {
        open(WelcomeActivity.class, null);
        // Any nonzero value ends the wait, so a failed fetch (2) returns as promptly as a
        // successful one (1).
        waitFor(() -> prefs().queryPersistSysLong("Init_Net_Config_Tag") != 0);
        return started();
    }

    private static List<Intent> started() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<Intent> list = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so this drains the queue; a later
        // call sees only starts that happen after it.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) list.add(i);
        return list;
    }

    private static void assertScreens(List<Intent> started, Class<?>... expected) {
        List<String> names = new ArrayList<>();
        for (Intent i : started) names.add(i.getComponent().getClassName());
        List<String> want = new ArrayList<>();
        for (Class<?> c : expected) want.add(c.getName());
        // List equality makes both order and count matter: one extra start of MainActivity fails
        // the test.
        assertEquals(want, names);
    }

    @Test
    public void configStoredThenMainScreenOnce() throws Exception {
        // Marks the guide as seen for version 1.2.1, so the launcher does not route to the guide.
        prefs().savePersistSys("noNeedGuide1.2.1", "1"); // guide seen on an earlier run
        List<Intent> started = launch();
        assertEquals(1L, prefs().queryPersistSysLong("Init_Net_Config_Tag"));
        // The stored address range must equal the ipRange the stub portal served.
        assertEquals(portal.data().get("ipRange").getAsString(), prefs().queryPersistSysString("Anau_getIp"));
        waitFor(() -> prefs().queryPersistSysString("APP_CATEGORYS_1").contains("生活")); // the app categories too
        assertTrue(prefs().queryPersistSysBoolean("Enter_App_Tag"));
        assertScreens(started, MainActivity.class); // once, though the config event came before InitUtil's 1 s timer
        assertTrue(open(MainActivity.class, started.get(0)).findViewById(R.id.footerview).isShown());
    }

    @Test
    public void upgradeDialogThenAdWhileItsCountLasts() throws Exception {
        JsonObject client = portal.data().getAsJsonObject("clients").getAsJsonObject("android");
        client.addProperty("version", "1.3.0");
        JsonObject ad = new JsonObject();
        ad.addProperty("id", 5);
        ad.addProperty("url", portal.url() + "apps/105/index.html");
        ad.addProperty("disappearType", "1");
        ad.addProperty("showTime", 1);
        ad.addProperty("showCount", 2);
        portal.data().add("ad", ad);
        prefs().savePersistSys("noNeedGuide1.2.1", "1");

        // A newer client version brings up the upgrade dialog, and no screen starts until it is
        // answered.
        assertScreens(launch());
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("最新版本：1.3.0\r\n修复已知问题", shadowOf(upgrade).getMessage().toString());
        upgrade.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 跳过
        List<Intent> started = started();
        assertScreens(started, PopWindowActivity.class);
        // The stored count is "2" while the ad first shows, "1" on the second launch, and "" on
        // the third launch, when no popup is shown.
        assertEquals("2", prefs().queryPersistSysString("POPUP_WINDOW_COUNT_5"));
        open(PopWindowActivity.class, started.get(0)); // shown once; after its show time, main
        assertScreens(started(), MainActivity.class);

        client.addProperty("version", "1.2.1"); // no upgrade on the next fetch
        // Zeroing this cached value makes the next launch fetch the config again; the final launch
        // leaves it and reuses the stored config.
        prefs().saveCacheSys("getDefaultDiteFromNet1.2.1", 0L);
        started = launch();
        assertEquals("1", prefs().queryPersistSysString("POPUP_WINDOW_COUNT_5"));
        assertScreens(started, PopWindowActivity.class);
        // PopWindowActivity is opened by hand because the launcher's intent is only queued; after
        // its show time it starts main.
        open(PopWindowActivity.class, started.get(0)); // shown twice: the count is used up
        assertScreens(started(), MainActivity.class);

        assertScreens(launch(), MainActivity.class); // config within 240 min: the stored one is used
        assertEquals("", prefs().queryPersistSysString("POPUP_WINDOW_COUNT_5"));
    }

    @Test
    public void failedUpgradeDownloadGoesOnButAForcedOneIsNotSkipped() throws Exception {
        JsonObject client = portal.data().getAsJsonObject("clients").getAsJsonObject("android");
        client.addProperty("version", "1.3.0");
        prefs().savePersistSys("noNeedGuide1.2.1", "1");
        // The upgrade dialog again holds the route, so no screen has started yet.
        assertScreens(launch());
        // 更新: the package downloads, but it is not signed like the installed app
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download runs off the main thread, so the test polls until a start is queued rather
        // than idling once.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // A package whose signature does not match the installed app is not installed, and routing
        // continues to main.
        assertScreens(started(), MainActivity.class);

        client.addProperty("forceUpdate", 1); // forced: the user backs out of its download
        prefs().saveCacheSys("getDefaultDiteFromNet1.2.1", 0L);
        assertScreens(launch());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cancels the dialog shown during the download, which for a forced update must not lead on
        // to main.
        ShadowDialog.getLatestDialog().cancel();
        assertScreens(started());
        // Nothing started, and the second launcher is finishing: a forced update that is backed
        // out ends the app rather than skipping the update.
        assertTrue(screens.get(1).get().isFinishing());
    }

    @Test
    public void gestureLockOnOpensLockScreen() throws Exception {
        prefs().savePersistSys("noNeedGuide1.2.1", "1");
        // The user id 1001 matches the suffix of the gestureLock key, so the lock setting applies
        // to this user.
        SeuMobileUtil.updateUser("{\"id\":1001,\"account\":\"student1\",\"device\":\"d1\"}");
        prefs().savePersistSys("gestureLock1001", "{\"openClose\":\"1\"}");
        assertScreens(launch(), LockLoginActivity.class);
    }

    @Test
    public void failedConfigOffersRetryOnFirstRunOnlyThenUpgradeDownloads() throws Exception {
        prefs().savePersistSys("noNeedGuide1.2.1", "1");
        // With the server closed, the config request fails and the flag ends at 2.
        portal.close(); // no server
        List<Intent> started = launch();
        assertEquals(2L, prefs().queryPersistSysLong("Init_Net_Config_Tag"));
        assertScreens(started);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("初始化失败,是否重试？", shadowOf(retry).getMessage().toString());

        portal = PortalServer.start(); // the server is back with a newer client: retry
        // The restarted server listens on a new address, so the HTTP client's base URL must be
        // pointed at it before the retry.
        SeuHttpClient.baseUrl = portal.url();
        portal.data().getAsJsonObject("clients").getAsJsonObject("android").addProperty("version", "1.3.0");
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> prefs().queryPersistSysLong("Init_Net_Config_Tag") == 1);
        assertScreens(started());
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("最新版本：1.3.0\r\n修复已知问题", shadowOf(upgrade).getMessage().toString());

        // 更新: the package downloads; Android's parser (the host's part) finds it signed like the installed app,
        // and the app hands it to the installer
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(SettingManager.DIALOG_APK_PATH + "seu_mobile.apk");
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Gives the installed package a signature and registers the same PackageInfo as the
        // archive info for the download path, so the signature check finds a match.
        installed.signatures = new Signature[]{new Signature("0102")};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), installed);
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // The downloaded file must be byte-for-byte the package the stub serves.
        assertArrayEquals(Files.readAllBytes(PortalServer.DATA.resolveSibling("iportal.apk")), Files.readAllBytes(apk.toPath()));

        portal.close(); // a later run without server goes on with the stored config
        prefs().saveCacheSys("getDefaultDiteFromNet1.2.1", 0L);
        // On this later run the fetch is forced but fails; since a config is stored and it is not
        // the first run, the launcher routes to main with no retry dialog.
        assertScreens(launch(), MainActivity.class);
    }
}
