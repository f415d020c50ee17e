/*
 * Handles window requests from web pages: opening an OpenWindowActivity, closing the current
 * window, and resizing a widget's web view, with optional persistence of the new height. call
 * posts each request to the main thread and returns null at once, so results reach the page only
 * through callbacks. For openWindow, a CallbackHandler that holds the opener's web view and JS
 * function name is stored in a static map under a random UUID, which is passed to the new activity
 * as "handlerId". Code that looks up that id through getHandlers can later run the opener's
 * function with a result string.
 */
package com.minonix.iportal.service.js;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuWebView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowServiceCall implements JsCall {
    /**
     * Keyed by the UUID sent to each opened window as "handlerId". The map is static, so handlers
     * stay reachable after this call object is gone.
     */
    private static final Map<String, CallbackHandler> handlers = new HashMap<String, CallbackHandler>();

    @Override
    public Result call(final WebView webView, final String action, final Map<String, String> params, final Callback callback) {
        // call0 touches views and starts activities, so it runs on the main thread. Because it
        // runs later, call cannot return its result and gives null.
        AsyncUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                call0(webView, action, params, callback);
            }
        });
        return null;
    }

    public Result call0(final WebView webView, final String action, final Map<String, String> params, final Callback callback) {
        // 新开窗口
        if ("openWindow".equals(action)) {
            String url = params.get("url");
            String callbackJs = params.get("callback");
            String options = params.get("options");
            // A missing options string becomes an empty object, so no flag extras are set and the
            // activity uses its defaults.
            if (options == null) options = "{}";
            Intent intent = new Intent(webView.getContext(), OpenWindowActivity.class);
            try {
                JSONObject js = new JSONObject(options);
                // Each boolean option is sent as 1 or 0, and only when present. hideNavigationBar
                // maps to the extra "appDisplayBar". Example: {"hideStatusBar":true} yields
                // hideStatusBar=1 and no other flag extras.
                if (js.has("hideNavigationBar"))
                    intent.putExtra("appDisplayBar", js.getBoolean("hideNavigationBar") ? 1 : 0);
                if (js.has("hideStatusBar"))
                    intent.putExtra("hideStatusBar", js.getBoolean("hideStatusBar") ? 1 : 0);
                if (js.has("hideCloseButton"))
                    intent.putExtra("hideCloseButton", js.getBoolean("hideCloseButton") ? 1 : 0);
                if (js.has("hideBackButton")) {
                    intent.putExtra("hideBackButton", js.getBoolean("hideBackButton") ? 1 : 0);
                }
                if (js.has("orientation")) {
                    intent.putExtra("orientation", js.getString("orientation"));
                }
                if (js.has("title")) {
                    String title = js.getString("title");
                    // An absent or empty title falls back to the opener page's current title.
                    if (title == null || title.length() <= 0) {
                        title = webView.getTitle();
                    }
                    intent.putExtra("title", title);
                } else {
                    intent.putExtra("title", webView.getTitle());
                }

                if (js.has("rightButton")) {
                    intent.putExtra("rightButtonType", js.getString("rightButton"));
                }
            } catch (JSONException e) {
                // A malformed option is logged and the window still opens, keeping whatever extras
                // were set before the failing read.
                SeuLogUtil.error(e);
            }
            intent.putExtra("url", url);
            String handlerId = UUID.randomUUID().toString();
            intent.putExtra("handlerId", handlerId);

            CallbackHandler handler = new CallbackHandler(webView, callbackJs);
            handlers.put(handlerId, handler);
            webView.getContext().startActivity(intent);
            PreferenceUtil.getInstance(webView.getContext()).savePersistSys("NEED_REFRESH_INDEX", false);
        // 关闭窗口
        } else if ("closeWindow".equals(action)) {
            String result = params.get("result");
            boolean notClose = false;
            if (webView instanceof SeuWebView) {
                SeuWebView seuWebView = (SeuWebView) webView;
                // closeWebview returning true keeps the window open: neither finish branch below
                // runs.
                notClose = seuWebView.closeWebview(result);
            }
            // An OpenWindowActivity finishes with the result string. Any other activity simply
            // finishes, except MainActivity, which is never closed here.
            if (webView.getContext() instanceof OpenWindowActivity) {
                OpenWindowActivity activity = (OpenWindowActivity) webView.getContext();
                if (!notClose) {
                    activity.finishWithResult(result);
                }
            } else if (!(webView.getContext() instanceof MainActivity)) {
                if (!notClose) {
                    ((Activity) webView.getContext()).finish();
                }
            }
        } else if ("setWidgetHeight".equals(action)) {
            String height = params.get("height");
            String isPersistent = params.get("isPersistent");
            String windowId = params.get("windowId");
            // The height must be an optional sign plus 1 to 9 digits, which keeps Integer.valueOf
            // within int range. Example: "300" passes, while "3000000000" (10 digits) and "30px"
            // are rejected with code 0. windowId must be non-empty.
            if (height == null || !height.matches("[-+]?\\d{1,9}") || windowId == null || windowId.length() == 0) {
                callback.sendResult(new Result(0, "setWidgetHeight请传人正确的参数！", null));
                return null;
            }
            // The height is in pixels. Negative values -1 and -2 equal MATCH_PARENT and
            // WRAP_CONTENT, so they size the view that way.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Integer.valueOf(height));
            webView.setLayoutParams(lp);
            if ("true".equals(isPersistent)) {
                // 持久化到组件数据中
                JSAddress address = new JSAddress(windowId);
                try {
                    Dao<Component, Long> dao = DBHelper.getInstance(webView.getContext()).getComponentDao();
                    Component comp = dao.queryForId(Long.parseLong(address.getPath()));
                    if (comp == null) return null;
                    comp.setHeight(Integer.parseInt(height));
                    dao.update(comp);
                } catch (Exception e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                } finally {
                    // Runs on every exit from the try, including the early return for a missing
                    // component.
                    DBHelper.getInstance(webView.getContext()).close();
                }
            }
        }
        return null;
    }

    public static Map<String, CallbackHandler> getHandlers() {
        return handlers;
    }

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread, which
     * here is the main thread via call0. doCallback can therefore be called from any thread.
     */
    static class CallbackHandler extends Handler {
        private WebView webView;
        private String callback;

        private static final int DO_CALLBACK = 1;

        public CallbackHandler(WebView webView, String callback) {
            super();
            this.webView = webView;
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Object result = msg.obj;
            if (msg.what == DO_CALLBACK) {
                Activity activity = (Activity) webView.getContext();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 结果作为转义后的字符串字面量传入
                        webView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(String.valueOf(result)) + ");");
                    }
                });

            }
        }

        public void doCallback(String ret) {
            Message msg = this.obtainMessage(DO_CALLBACK);
            msg.obj = ret;
            this.sendMessage(msg);
        }

        public WebView getWebView() {
            return webView;
        }

    }
}
