/*
 * Checks HtmlAppActivity's web-page shell under Robolectric without a real browser engine. start
 * sends a fixed app URL plus any extras, given as key/value pairs, and builds the activity through
 * WindowServiceCallTest.start. The shadow WebView records the last script the activity ran, and
 * answer plays the page's reply into that script's callback. Tests cover back and close handling,
 * the right-button styles, orientation and the close-all broadcast, and long-press save and QR
 * reading against a local HttpServer.
 */
package com.minonix.iportal.web;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.minonix.iportal.R;
import com.minonix.iportal.app.HtmlAppActivity;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.SeuWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import javax.imageio.ImageIO;

import static com.minonix.iportal.web.WindowServiceCallTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.minonix.iportal.PortalTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HtmlAppActivityTest {
    /**
     * Only the long-press test creates a server, so it stays null in the other tests and
     * stopServer checks for that.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    private static HtmlAppActivity start(String... extras) {
        Intent i = new Intent().putExtra(HtmlAppActivity.AppUrl, "http://127.0.0.1/app.html");
        // Extras are read two at a time as key then value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return WindowServiceCallTest.start(HtmlAppActivity.class, i);
    }

    /** The page's answer to the event script last run. */
    private static void answer(SeuWebView web, String event, String value) {
        // The reply is given only after the script is confirmed to be for this event; values are
        // JSON string literals such as "\"true\"".
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains(event));
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
    }

    @Test
    public void webAppLoadsShowsTitleAndBacksOut() {
        HtmlAppActivity a = start(HtmlAppActivity.APP_ID, "12", HtmlAppActivity.Title, "课表");
        SeuWebView web = web(a);
        assertEquals("http://127.0.0.1/app.html", shadowOf(web).getLastLoadedUrl());
        // APP_ID "12" gives the web view the window id "a:12".
        assertEquals("a:12", web.getCurWindowId());
        assertEquals("课表", ((TextView) a.findViewById(R.id.title_actionbar_base)).getText().toString());

        shadowOf(web).pushEntryToHistory("http://127.0.0.1/app.html");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/next.html");
        a.onBackPressed();
        // A "false" answer to iPortalBack lets the activity step the WebView history back, from
        // next.html to app.html.
        answer(web, "iPortalBack", "\"false\"");
        assertEquals("http://127.0.0.1/app.html", web.getUrl());
        a.onBackPressed();
        answer(web, "iPortalBack", "\"true\"");
        // After a "true" answer and 600 ms of looper time, the close label is visible and the
        // activity stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView close = (TextView) a.findViewById(R.id.left_actionbar_text_base);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals("关闭", close.getText().toString());
        assertFalse(a.isFinishing());

        close.performClick();
        // A "true" answer to iPortalClose keeps the activity open; "false" finishes it.
        answer(web, "iPortalClose", "\"true\"");
        assertFalse(a.isFinishing());
        close.performClick();
        answer(web, "iPortalClose", "\"false\"");
        assertTrue(a.isFinishing());

        // With no history entries, a "false" answer to back finishes the activity.
        HtmlAppActivity single = start();
        single.onBackPressed();
        answer(web(single), "iPortalBack", "\"false\"");
        assertTrue(single.isFinishing());
    }

    @Test
    public void rightButtonTypePicksIconOrText() {
        String[] types = {"addButton", "settingButton", "moreButton", "完成"};
        // Each icon lines up with the type at the same index; the free text 完成 gets app_bg as its
        // background and shows its text instead of an icon.
        int[] icons = {R.drawable.app_html_addbutton, R.drawable.app_html_settingbutton, R.drawable.app_html_morebutton, R.drawable.app_bg};
        for (int i = 0; i < types.length; i++) {
            HtmlAppActivity a = start(HtmlAppActivity.RightButtonType, types[i]);
            View right = a.findViewById(R.id.right_actionbar_base);
            assertEquals(icons[i], shadowOf(right.getBackground()).getCreatedFromResId());
            TextView text = (TextView) a.findViewById(R.id.right_actionbar_text_base);
            // Boolean equality: the text view must be visible with 完成 for index 3 and must not be
            // for the three icon types.
            assertEquals(i == 3, text.getVisibility() == View.VISIBLE && "完成".equals(text.getText().toString()));
            right.performClick();
            assertTrue(shadowOf(web(a)).getLastEvaluatedJavascript().contains("iPortalRight"));
        }
        // Without RightButtonType, the right button is not shown at all.
        assertEquals(View.GONE, start().findViewById(R.id.right_actionbar_base).getVisibility());
    }

    @Test
    public void orientationExtrasAndCloseAllBroadcast() {
        HtmlAppActivity a = start(HtmlAppActivity.Orientation, "landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // No Orientation extra gives portrait; "sensor" gives unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, start().getRequestedOrientation());
        HtmlAppActivity s = start(HtmlAppActivity.Orientation, "sensor");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, s.getRequestedOrientation());

        // A single CLOSE_ACTIVITY broadcast finishes both open instances.
        a.sendBroadcast(new Intent(HtmlAppActivity.CLOSE_ACTIVITY));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertTrue(s.isFinishing());
    }

    private void serve(String path, BitMatrix m) throws Exception {
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        final byte[] body = out.toByteArray();
        // Each registered path answers 200 with the fixed PNG bytes; /missing.png matches no
        // registered context.
        server.createContext(path, ex -> {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        });
    }

    /** Long press on the image; the dialog's list once the QR check is done. */
    private static ListView longPress(HtmlAppActivity a, String url, final int items) throws Exception {
        SeuWebView web = web(a);
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        // WebView hands a long click to its engine (none here), which calls the view's listener
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        final ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog);
        // The dialog's list fills asynchronously: one item (save) for a plain image, two once a QR
        // code is found.
        waitFor(() -> list.getAdapter().getCount() == items);
        // The short sleep and idle give a late second item time to arrive, so the count checked
        // next is not about to grow.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(items, list.getAdapter().getCount());
        assertEquals("保存图片", list.getAdapter().getItem(0));
        return list;
    }

    @Test
    public void longPressOnImageSavesItAndOpensAQrCode() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/plain.png", new BitMatrix(60, 60));
        serve("/qr.png", new QRCodeWriter().encode("http://127.0.0.1/qr-target", BarcodeFormat.QR_CODE, 200, 200));
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        HtmlAppActivity a = start();

        final File dir = new File(FileUtil.WEBVIEW_PICTURE_SOURCE);
        // Files already in the folder are counted so the test holds with leftovers from earlier
        // runs.
        final int before = dir.exists() ? dir.list().length : 0;
        ListView list = longPress(a, base + "/plain.png", 1);
        shadowOf(list).performItemClick(0);
        // Waits until a new file appears at index before and is non-empty, meaning the download
        // was written.
        waitFor(() -> dir.exists() && dir.list().length > before && dir.listFiles()[before].length() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> "图片已保存到手机".equals(ShadowToast.getTextOfLatestToast()));
        // an image the server does not have: the user is told, no file is left
        shadowOf(longPress(a, base + "/missing.png", 1)).performItemClick(0);
        waitFor(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed save left the file count at before + 1, from the first save only.
        assertEquals(before + 1, dir.list().length);

        list = longPress(a, base + "/qr.png", 2);
        assertEquals("识别二维码", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        // Choosing 识别二维码 starts ACTION_VIEW with the text decoded from the QR image.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/qr-target", view.getDataString());
    }
}
