/*
 * Tests how AppCollectUtil opens favourite apps (CacheApp) and installed apps (MicroApp) against
 * the local portal server, and how it keeps its favourites table. Each test logs in when it needs
 * to and stores apps through the app helper. It then calls open and runs the main looper until the
 * static isOpening flag drops and a started Intent shows up. The portal's JSON data is read to
 * check what was installed there, or edited in place to mark an app deleted. isOpening and the
 * login flag are static state shared across tests, and the base class resets both after each test.
 */
package com.minonix.iportal.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.minonix.iportal.LoginActivity;
import com.minonix.iportal.app.AppAddActivity;
import com.minonix.iportal.app.HtmlAppActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.app.contact.ContactActivity;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.UpdateAppUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppCollectUtilTest extends AppsTestBase {
    /**
     * Class name of the web app screen; started Intents are checked against it.
     */
    private static final String WEB = HtmlAppActivity.class.getName();
    /**
     * A plain Activity that serves as the Context for the DAOs and AppCollectUtil, and as the
     * source whose started Intents the tests inspect.
     */
    private Activity activity;

    @Before
    public void startActivity() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    /** A listed app (CacheApp) or an installed one (MicroApp), stored. */
    private <T extends IportalApp> T app(T app, long id, int type, int authType, String mainUrl) throws Exception {
        // Id and original app id are set equal, so a lookup by either key finds the same app. The
        // package name comes from the id, so id 103 gives "app103".
        app.setId(id);
        app.setOrginAppId(id);
        app.setPackageName("app" + id);
        app.setType(type);
        app.setAuthType(authType);
        app.setMainUrl(mainUrl);
        // Only MicroApp carries a download flag. It is set here so stored installed apps count as
        // downloaded; the store test sets it again for each case.
        if (app instanceof MicroApp) {
            ((MicroApp) app).setDownload(true);
        }
        // createOrUpdate lets the same id be stored more than once, as the loop and app 101 do
        // below. The unchecked cast narrows getClass() to T's DAO.
        DBHelper.getInstance(activity).getDao((Class<T>) app.getClass()).createOrUpdate(app);
        return app;
    }

    private String page(long id) {
        // For id 103 this gives the portal URL followed by "apps/103/index.html"; opened URLs are
        // checked to start with it.
        return portal.url() + "apps/" + id + "/index.html";
    }

    private void open(IportalApp app) {
        // Any IportalApp that is not a CacheApp is cast to MicroApp, so other subtypes would fail
        // here.
        if (app instanceof CacheApp) {
            AppCollectUtil.getInstance(activity).open((CacheApp) app);
        } else {
            AppCollectUtil.getInstance(activity).openAppMethod((MicroApp) app);
        }
    }

    /** The next screen started, once the open flow has ended. */
    private Intent opened() throws Exception {
        // peek leaves the Intent queued until isOpening also clears, so the next open is not run
        // while the guard is still set. getNext then consumes the Intent, so later calls see only
        // newer screens.
        waitFor(() -> !AppCollectUtil.isOpening && shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private String openedScreen() throws Exception {
        return opened().getComponent().getClassName();
    }

    private String installedOnPortal() {
        // The first user's installed list as JSON text; a substring check on an id such as "103"
        // is enough here.
        return portal.data().getAsJsonArray("users").get(0).getAsJsonObject().get("installed").toString();
    }

    @Test
    public void collectedWebAppInstallsAndOpensSignedWithOneShotParams() throws Exception {
        login("student1", "pass1001");
        AppCollectUtil.save(app(new CacheApp(), 103, MicroApp.AppType_URL, 1, page(103)));
        List<CacheApp> collected = AppCollectUtil.listCollect();
        assertEquals(1, collected.size());
        // The key is PARAMS_ followed by the package name that app() gave, here "app103".
        PreferenceUtil.getInstance(activity).saveCacheSys("PARAMS_app103", "from=push");

        open(collected.get(0));
        Intent intent = opened();
        assertEquals(WEB, intent.getComponent().getClassName());
        assertEquals("103", intent.getStringExtra("APP_ID"));
        String url = intent.getStringExtra("appUrl");
        // Auth type 1 gives a signed URL: the page, then a query holding the logged-in user's id
        // 1001 and a code.
        assertTrue(url, url.startsWith(page(103) + "?") && url.contains("userId=1001") && url.contains("code="));
        assertTrue(url, url.endsWith("&from=push"));
        assertTrue(DBHelper.getInstance(activity).getMicroAppDao().queryForId(103L).isDownload());
        assertTrue(installedOnPortal().contains("103"));

        // Opening the same favourite again still adds a code but no longer adds from=push, so the
        // saved extra is used only once.
        open(collected.get(0));
        url = opened().getStringExtra("appUrl");
        assertTrue(url, url.contains("code=") && !url.contains("from=push"));
    }

    @Test
    public void collectTableSortFixedDeleteAndListing() throws Exception {
        login("student1", "pass1001");
        // Three listed apps with pages, one more with an empty main URL; each is stored as a
        // CacheApp but not yet collected.
        CacheApp a = app(new CacheApp(), 201, MicroApp.AppType_URL, 1, page(201));
        CacheApp b = app(new CacheApp(), 202, MicroApp.AppType_URL, 1, page(202));
        CacheApp fixed = app(new CacheApp(), 203, MicroApp.AppType_URL, 1, page(203));
        fixed.setFixed(1);
        CacheApp noUrl = app(new CacheApp(), 204, MicroApp.AppType_URL, 1, "");
        AppCollectUtil.save(a);
        AppCollectUtil.save(b);
        // b, saved after a, gets sort 2.
        assertEquals(2, AppCollectUtil.query(b).getSort());
        AppCollectUtil.setSort(a, 3);
        // Saving an app that is already collected keeps the sort given by setSort, here 3.
        AppCollectUtil.save(a);
        assertEquals(3, AppCollectUtil.query(a).getSort());
        AppCollectUtil.save(fixed);
        AppCollectUtil.save(noUrl);
        assertTrue(AppCollectUtil.isFixed(fixed));
        assertFalse(AppCollectUtil.isFixed(a));

        // The listing below still holds 203, so deleting a fixed favourite leaves it in place,
        // while b is removed.
        AppCollectUtil.delete(fixed);
        AppCollectUtil.delete(b);
        assertNull(AppCollectUtil.query(b));
        CacheApp unlisted = new CacheApp();
        unlisted.setOrginAppId(205);
        // 205 is saved as a favourite without ever having been stored as a listed app.
        AppCollectUtil.save(unlisted);
        List<Long> listed = new ArrayList<Long>();
        for (CacheApp app : AppCollectUtil.listCollect()) listed.add(app.getId());
        // 202 was deleted and 204, whose main URL is empty, is left out of the listing.
        assertEquals(Arrays.asList(201L, 203L), listed);
        // the second statement drops favourites whose app is no longer listed
        assertNull(AppCollectUtil.query(unlisted));
    }

    @Test
    public void typeFiveLoginAndFailedOrCancelledRequestsClearTheGuard() throws Exception {
        // A type 5 app flagged last opens the add-apps screen without being logged in.
        MicroApp add = new MicroApp();
        add.setType(5);
        add.setLast(true);
        open(add);
        assertEquals(AppAddActivity.class.getName(), openedScreen());
        MicroApp web = app(new MicroApp(), 101, MicroApp.AppType_URL, 2, page(101));
        // Before login, an app with auth type 1 leads to the login screen.
        MicroApp signed = app(new MicroApp(), 102, MicroApp.AppType_URL, 1, page(102));
        open(signed);
        assertEquals(LoginActivity.class.getName(), openedScreen());

        login("student1", "pass1001");
        String portalUrl = SeuHttpClient.baseUrl;
        // Binding and then closing a socket on port 0 yields a loopback port with nothing
        // listening, so requests are refused at once.
        try (ServerSocket closed = new ServerSocket(0)) {
            SeuHttpClient.baseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        open(web); // the open request fails
        // Each failed request must still clear isOpening, or this wait times out.
        waitFor(() -> !AppCollectUtil.isOpening);
        open(signed); // the auth check fails
        waitFor(() -> !AppCollectUtil.isOpening);

        try (ServerSocket silent = new ServerSocket(0)) { // accepts, never answers: the cancel comes first
            SeuHttpClient.baseUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            AppCollectUtil.getInstance(activity).open(app(new CacheApp(), 101, MicroApp.AppType_URL, 2, page(101)));
            // Cancels the progress dialog that open shows while the request hangs.
            ShadowDialog.getLatestDialog().cancel();
            waitFor(() -> !AppCollectUtil.isOpening);
        }
        SeuHttpClient.baseUrl = portalUrl;
        // The sleep and idle give any late answer to the failed or cancelled requests time to
        // reach the main looper; none of them may start a screen.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the guard cleared and the portal back, the auth type 2 app opens the web screen.
        open(web);
        assertEquals(WEB, openedScreen());
    }

    @Test
    public void permissionIsReusedTwentyMinutesThenDeletedAppAsksToUninstall() throws Exception {
        login("student1", "pass1001");
        MicroApp web = app(new MicroApp(), 103, MicroApp.AppType_URL, 1, page(103));
        open(web);
        assertEquals(WEB, openedScreen());
        // Marks the third app in the portal data as deleted. The second open still reaches the web
        // screen, because the last check was recent enough to be reused.
        portal.data().getAsJsonArray("apps").get(2).getAsJsonObject().addProperty("deleted", true);
        open(web);
        assertEquals(WEB, openedScreen());

        // Backdating the last open time by 21 minutes, past the 20-minute window, forces a new
        // check, and that check now sees the deletion.
        PreferenceUtil.getInstance(activity).saveCacheUser("AppLastOpenTime_103", System.currentTimeMillis() - 21 * 60000L);
        open(web);
        waitFor(() -> !AppCollectUtil.isOpening && ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该应用已被管理员删除，是否卸载？", shadowOf(prompt).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Confirming the prompt removes app 103 from the local table.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DBHelper.getInstance(activity).getMicroAppDao().queryForId(103L));

        // an answer that is neither an app code nor "0" opens too
        open(app(new MicroApp(), 101, MicroApp.AppType_URL, 2, page(101)));
        assertEquals(WEB, openedScreen());
        // The portal's answer for app 101 is stored as its last open result, here "2".
        assertEquals("2", PreferenceUtil.getInstance(activity).queryCacheUserString("AppLastOpenTimeResult_101"));
    }

    @Test
    public void contactsAppRefreshesContactsAndOpensItsClass() throws Exception {
        login("student1", "pass1001");
        // A preinstalled APK type whose main URL is an activity class name: opening it starts that
        // class and also fetches the one contact from the portal.
        open(app(new MicroApp(), 2, MicroApp.AppType_PreApk, 1, ContactActivity.class.getName()));
        assertEquals(ContactActivity.class.getName(), openedScreen());
        waitFor(() -> DBHelper.getInstance(activity).getDao(Friend.class).countOf() == 1);
    }

    @Test
    public void nativeAppHandedToTheStoreEndsTheOpen() throws Exception {
        login("student1", "pass1001");
        // not downloaded, then with a pending update: downloaded or not
        for (int i = 0; i < 3; i++) {
            // Case 0 is app 103, not downloaded. Cases 1 and 2 are app 101, downloaded or not,
            // each with an update 111 that points back through oldAppId.
            MicroApp app = app(new MicroApp(), i == 0 ? 103 : 101, MicroApp.AppType_NativeApk, 2, "cn.campus.Main");
            app.setDownload(i == 1);
            app.setInstallUrl("cn.campus");
            DBHelper.getInstance(activity).getMicroAppDao().update(app);
            if (i > 0) {
                UpdateApp update = new UpdateApp();
                update.setOldAppId(101);
                update.setInstallUrl("cn.campus");
                app(update, 111, MicroApp.AppType_NativeApk, 2, "cn.campus.Main");
            }
            open(app);
            // Every case ends with a store URI built from the install URL "cn.campus".
            assertEquals("market://details?id=cn.campus", opened().getDataString());
        }
    }

    @Test
    public void updatedAppIsUpdatedThenOpened() throws Exception {
        login("student1", "pass1001");
        app(new MicroApp(), 101, MicroApp.AppType_URL, 2, page(101));
        // The update query stores the portal's update for app 101 in the update table.
        new UpdateAppUtil(activity).query();
        waitFor(() -> DBHelper.getInstance(activity).getUpdateAppDao().countOf() == 1);

        open(app(new CacheApp(), 101, MicroApp.AppType_URL, 2, page(101)));
        // Opening favourite 101 opens update 111 instead: 111 becomes installed locally and on the
        // portal, and 101 is removed.
        assertEquals("111", opened().getStringExtra("APP_ID"));
        assertTrue(DBHelper.getInstance(activity).getMicroAppDao().queryForId(111L).isDownload());
        assertNull(DBHelper.getInstance(activity).getMicroAppDao().queryForId(101L));
        assertTrue(installedOnPortal().contains("111"));
    }
}
