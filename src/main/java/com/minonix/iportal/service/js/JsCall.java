package com.minonix.iportal.service.js;

import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * A native service a page calls through {@link JsInterface}. The returned result, when not null,
 * is sent to the page at once; a call that answers later sends it through the callback.
 */
public interface JsCall {

    Result call(WebView webView, String action, Map<String, String> params, Callback callback);

    interface Callback {
        void sendResult(Result result);
    }

    /**
     * What the page's callback receives: {"result":1|0,"reason":"...","data":...}.
     */
    class Result {
        private final int result;
        private final String reason;
        private final Object data;

        public Result(int result, String reason, Object data) {
            this.result = result;
            this.reason = reason;
            this.data = data;
        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            json.put("result", result);
            json.put("reason", reason);
            json.put("data", data);
            return json.toJSONString();
        }
    }
}
