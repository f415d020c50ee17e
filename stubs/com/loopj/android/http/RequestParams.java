// Stand-in for the app's modified copy of the loopj android-async-http RequestParams (form parameters,
// plus the app's own setNeedLogin/setOvertime); the HTTP work itself is done by OkHttp.
package com.loopj.android.http;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;

public class RequestParams {
    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    // Timeout of this request in milliseconds; 0 keeps the client's own.
    private int overtime = 0;

    public RequestParams() {
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    // The session cookie goes with every request whatever the app sets here, as loopj's cookie store sends it.
    public void setNeedLogin(boolean needLogin) {
    }

    public void setOvertime(int overtime) {
        this.overtime = overtime;
    }

    public int getOvertime() {
        return overtime;
    }

    /** The parameters as a url-encoded form body (POST). */
    public FormBody toFormBody() {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            builder.add(e.getKey(), e.getValue());
        }
        return builder.build();
    }

    /** The url with the parameters added to its query (GET). */
    public HttpUrl appendTo(HttpUrl url) {
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build();
    }
}
