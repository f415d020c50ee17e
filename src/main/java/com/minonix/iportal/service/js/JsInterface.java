package com.minonix.iportal.service.js;

import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.util.SeuLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The bridge a SeuWebView adds to its pages as window.iPortal. A page calls
 * iPortal.call(service, action, paramsJson, callbackName); the JsCall of the service ("window",
 * "pay", "event") gets the action and the parameters (every value as a string, objects as JSON text), and
 * the result reaches the page as callbackName({"result":..,"reason":..,"data":..}).
 */
public class JsInterface {
    public static final String NAME = "iPortal";

    private static final Map<String, Class<? extends JsCall>> calls = new HashMap<String, Class<? extends JsCall>>();

    static {
        calls.put("window", WindowServiceCall.class);
        calls.put("pay", PayCall.class);
        calls.put("event", EventListenerCall.class);
    }

    private final WebView webView;

    public JsInterface(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void call(String service, String action, String params, final String callback) {
        JsCall.Callback sender = new JsCall.Callback() {
            @Override
            public void sendResult(final JsCall.Result result) {
                if (callback == null || callback.length() == 0) return;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + callback + "(" + result + ");");
                    }
                });
            }
        };
        Class<? extends JsCall> type = service == null ? null : calls.get(service);
        if (type == null) {
            sender.sendResult(new JsCall.Result(0, "没有此服务：" + service, null));
            return;
        }
        try {
            Map<String, String> map = new HashMap<String, String>();
            JSONObject json = params == null || params.length() == 0 ? new JSONObject() : JSON.parseObject(params);
            for (Map.Entry<String, Object> e : json.entrySet()) {
                Object v = e.getValue();
                map.put(e.getKey(), v == null ? null : v instanceof String ? (String) v : JSON.toJSONString(v));
            }
            JsCall.Result result = type.getDeclaredConstructor().newInstance().call(webView, action, map, sender);
            if (result != null) sender.sendResult(result);
        } catch (Exception e) {
            SeuLogUtil.error(e);
            sender.sendResult(new JsCall.Result(0, String.valueOf(e.getMessage()), null));
        }
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            AsyncUtil.runOnMainThread(r);
        }
    }

    /** Receives the value of a script run in the page, as SeuWebView.callJs gives it. */
    public interface JsReceiver {
        void onResult(String result);
    }
}
