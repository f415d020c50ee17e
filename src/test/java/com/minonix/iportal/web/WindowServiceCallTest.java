/*
 * Provides the shared helpers the web tests use to open HtmlAppActivity pages and call their
 * iPortal script interface, and tests the window service. start points the intent at the requested
 * class and sets up the activity; web finds its SeuWebView; call invokes the registered iPortal
 * interface and idles the looper; assertError reads the last loaded javascript: URL as the
 * callback's JSON. The tests cover an opened window's result returning to the opener's callback,
 * openWindow options becoming extras, closeWindow for widget and app ids, and setWidgetHeight with
 * and without persistence.
 */
package com.minonix.iportal.web;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.R;
import com.minonix.iportal.app.HtmlAppActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.service.js.JsInterface;
import com.minonix.iportal.service.js.OpenWindowActivity;
import com.minonix.iportal.util.SeuWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WindowServiceCallTest {

    static <T extends HtmlAppActivity> T start(Class<T> type, Intent intent) {
        // setClass makes a bare intent from another test, or an intent captured from a start,
        // target the requested class.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    public static HtmlAppActivity page() {
        return start(HtmlAppActivity.class, new Intent().putExtra(HtmlAppActivity.AppUrl, "http://127.0.0.1/opener.html"));
    }

    public static SeuWebView web(HtmlAppActivity a) {
        return (SeuWebView) a.findViewById(R.id.app_html_webview);
    }

    /** What the page's script calls: iPortal.call(service, action, params, callback); ' stands for ". */
    public static void call(SeuWebView web, String service, String action, String params, String callback) {
        ((JsInterface) shadowOf(web).getJavascriptInterface("iPortal")).call(service, action, params.replace('\'', '"'), callback);
        // Idling runs work the interface posted to the main thread, so the caller can assert right
        // after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asserts the page's callback got last {"result":0,"reason":reason}. */
    static void assertError(SeuWebView web, String callback, String reason) {
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:" + callback + "(") && url.endsWith(");"));
        // The offset 12 skips "javascript:" (11 characters) plus "(", and length - 2 drops ");" —
        // for callback "cb", parsing starts at index 14.
        JSONObject answer = JSON.parseObject(url.substring(callback.length() + 12, url.length() - 2));
        assertEquals(0, answer.getIntValue("result"));
        assertEquals(reason, answer.getString("reason"));
    }

    @Test
    public void openedWindowClosesWithItsResultToTheOpenersCallback() {
        HtmlAppActivity opener = page();
        call(web(opener), "window", "openWindow", "{'url':'http://127.0.0.1/w.html','callback':'done'}", null);
        Intent started = shadowOf(opener).getNextStartedActivity();
        assertEquals(OpenWindowActivity.class.getName(), started.getComponent().getClassName());

        OpenWindowActivity window = start(OpenWindowActivity.class, started);
        assertEquals("http://127.0.0.1/w.html", shadowOf(web(window)).getLastLoadedUrl());
        // After the quote swap the params are {"result":"ok \"1\""}, so the result is the string
        // ok "1".
        call(web(window), "window", "closeWindow", "{'result':'ok \\'1\\''}", null);
        assertTrue(window.isFinishing());
        // The opener's callback receives the result JSON-encoded, with its inner quotes escaped.
        assertEquals("javascript:done(\"ok \\\"1\\\"\");", shadowOf(web(opener)).getLastLoadedUrl());
    }

    @Test
    public void openWindowOptionsBecomeTheWindowsExtras() {
        HtmlAppActivity opener = page();
        call(web(opener), "window", "openWindow", "{'url':'u','options':{'hideNavigationBar':true,'hideStatusBar':true,"
                + "'hideCloseButton':false,'hideBackButton':true,'orientation':'landscape','title':''}}", null);
        Intent i = shadowOf(opener).getNextStartedActivity();
        // Each true hide option maps to extra 1 and false to 0; hideNavigationBar maps to
        // AppDisplayBar.
        assertEquals(1, i.getIntExtra(HtmlAppActivity.AppDisplayBar, -1));
        assertEquals(1, i.getIntExtra(HtmlAppActivity.HideStatusBar, -1));
        assertEquals(0, i.getIntExtra(HtmlAppActivity.HideCloseButton, -1));
        assertEquals(1, i.getIntExtra(HtmlAppActivity.HideBackButton, -1));
        // An empty title is replaced by the opener's URL.
        assertEquals("http://127.0.0.1/opener.html", i.getStringExtra(HtmlAppActivity.Title));
        OpenWindowActivity w = start(OpenWindowActivity.class, i);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, w.getRequestedOrientation());
        assertTrue((w.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // With the navigation bar hidden, the window has no action-bar title view.
        assertNull(w.findViewById(R.id.title_actionbar_base));

        call(web(opener), "window", "openWindow", "{'url':'u','options':{'title':'T','rightButton':'moreButton'}}", null);
        i = shadowOf(opener).getNextStartedActivity();
        assertEquals("T", i.getStringExtra(HtmlAppActivity.Title));
        // AppDisplayBar is left out when hideNavigationBar is not given, and the moreButton option
        // shows the right button.
        assertFalse(i.hasExtra(HtmlAppActivity.AppDisplayBar));
        w = start(OpenWindowActivity.class, i);
        assertEquals(View.VISIBLE, w.findViewById(R.id.right_actionbar_base).getVisibility());
    }

    @Test
    public void closeWindowClosesAnAppWindowButAWidgetOnlyHides() {
        HtmlAppActivity a = page();
        SeuWebView widget = web(a);
        // The second argument sets the window id: a "c:" id only hides the view on closeWindow,
        // while an "a:" id finishes the activity.
        widget.loadUrl("http://127.0.0.1/widget.html", "c:5");
        call(widget, "window", "closeWindow", "{}", null);
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, widget.getVisibility());

        widget.loadUrl("http://127.0.0.1/app.html", "a:5");
        call(widget, "window", "closeWindow", "{}", null);
        assertTrue(a.isFinishing());
    }

    private static int storedHeight() throws Exception {
        // Reads component 5, which the height test creates with height 100.
        return DBHelper.getInstance(RuntimeEnvironment.getApplication()).getComponentDao().queryForId(5L).getHeight();
    }

    @Test
    public void setWidgetHeightSizesTheViewAndPersistsOnlyWhenAsked() throws Exception {
        Dao<Component, Long> dao = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getComponentDao();
        Component c = new Component();
        c.setId(5);
        c.setHeight(100);
        dao.create(c);
        SeuWebView web = web(page());

        // The height may be a string such as '240'; without isPersistent, only the view's layout
        // changes and the database keeps 100.
        call(web, "window", "setWidgetHeight", "{'height':'240','windowId':'c:5'}", "cb");
        assertEquals(240, web.getLayoutParams().height);
        assertEquals(100, storedHeight());
        call(web, "window", "setWidgetHeight", "{'height':320,'windowId':'c:5','isPersistent':true}", "cb");
        assertEquals(320, web.getLayoutParams().height);
        assertEquals(320, storedHeight());

        // A call without windowId, or with a fractional height such as 240.5, gets the parameter
        // error on its callback.
        call(web, "window", "setWidgetHeight", "{'height':'320'}", "cb");
        assertError(web, "cb", "setWidgetHeight请传人正确的参数！");
        call(web, "window", "setWidgetHeight", "{'height':240.5,'windowId':'c:5'}", "cb");
        assertError(web, "cb", "setWidgetHeight请传人正确的参数！");
    }
}
