/*
 * Checks that the calling window holds the pay permission and, for the "wxpay" action, starts
 * WXPayEntryActivity with the page's "payReq" string. The JS callback is parked in ParameterPipe,
 * and the key it returns travels in the intent as "jsKey", so the started activity can fetch the
 * callback and answer the page later. call returns null on every path and replies only through the
 * callback.
 */
package com.minonix.iportal.service.js;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.minonix.iportal.R;
import com.minonix.iportal.util.SeuWebView;
import com.minonix.iportal.wxapi.WXPayEntryActivity;

import java.text.MessageFormat;
import java.util.Map;

public class PayCall implements JsCall {
    private Context context;

    @Override
    public Result call(final WebView webView, final String action, final Map<String, String> params,
                       final Callback callback) {
        context = webView.getContext();
        // The cast to SeuWebView supplies the current window id. A denied request is answered with
        // code 0 and a localized message that names the permission.
        if(!JSCheckPermission.getInstance().hasPermission(context, JSCheckPermission.PermPay, ((SeuWebView)webView).getCurWindowId())) {
            String format = context.getResources().getString(R.string.permJsCheck);
            String desc = MessageFormat.format(format, "支付", JSCheckPermission.PermPay);
            callback.sendResult(new Result(0, desc, null));
            return null;
        }
        if("wxpay".equals(action)){
            Intent wxPayIntent = new Intent(webView.getContext(), WXPayEntryActivity.class);
            String key = ParameterPipe.putParam(callback);
            wxPayIntent.putExtra("jsKey", key);
            wxPayIntent.putExtra("payReq", params.get("payReq").toString());
            JSUtil.startActivity(webView.getContext(), wxPayIntent);
        }
        return null;
    }

}
