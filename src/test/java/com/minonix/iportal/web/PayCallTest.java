/*
 * Checks that the pay service checks the calling app's stored permission before handing an order
 * to WeChat Pay. app stores micro-app 7 with the given jsPermission and opens a page whose APP_ID
 * is the one passed in. The wxpay call then goes through the shared iPortal call helper. When the
 * page's app is 7 and its list includes pay, WXPayEntryActivity starts, finishes at once, and the
 * callback reports that WeChat is not installed; otherwise nothing starts and the callback gets
 * the permission message.
 */
package com.minonix.iportal.web;

import android.content.Intent;

import com.minonix.iportal.app.HtmlAppActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.util.SeuWebView;
import com.minonix.iportal.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.minonix.iportal.web.WindowServiceCallTest.assertError;
import static com.minonix.iportal.web.WindowServiceCallTest.call;
import static com.minonix.iportal.web.WindowServiceCallTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayCallTest {
    /**
     * Single quotes stand for double quotes; call swaps them before the JSON reaches the page
     * interface.
     */
    private static final String PAY = "{'payReq':{'appid':'wx1','partnerid':'p','prepayid':'pp','noncestr':'n',"
            + "'timestamp':'1','package':'Sign=WXPay','sign':'s'}}";

    /** A page of app windowId's app, with app 7 stored granting jsPermission. */
    private static HtmlAppActivity app(String appId, String jsPermission) throws Exception {
        MicroApp app = new MicroApp();
        app.setId(7);
        app.setJsPermission(jsPermission);
        // createOrUpdate lets a second call in the same test overwrite app 7's permissions instead
        // of failing on the existing id.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).getMicroAppDao().createOrUpdate(app);
        return WindowServiceCallTest.start(HtmlAppActivity.class, new Intent()
                .putExtra(HtmlAppActivity.AppUrl, "http://127.0.0.1/shop.html").putExtra(HtmlAppActivity.APP_ID, appId));
    }

    @Test
    public void payWithPermissionReachesWeChatWhichIsNotInstalled() throws Exception {
        HtmlAppActivity a = app("7", "share,pay");
        call(web(a), "pay", "wxpay", PAY, "paid");
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get().isFinishing());
        assertError(web(a), "paid", "微信应用未安装");
    }

    @Test
    public void payWithoutPermissionAnswersThePermissionMessage() throws Exception {
        // The first case stores app 7 without pay; the second stores pay but opens the page as app
        // 8, which has no stored record, so the page's own app id decides.
        for (String[] c : new String[][]{{"7", "share"}, {"8", "pay"}}) {
            HtmlAppActivity a = app(c[0], c[1]);
            call(web(a), "pay", "wxpay", PAY, "paid");
            assertNull(shadowOf(a).getNextStartedActivity());
            assertError(web(a), "paid", "该应用没有支付权限（pay），请联系管理员");
        }
    }
}
