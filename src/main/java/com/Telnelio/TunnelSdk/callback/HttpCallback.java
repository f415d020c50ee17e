/*
 * Callback for controller HTTP requests on top of OkHttp; on success the response body has already
 * been read into a string, and the Response itself is passed alongside it.
 */
package com.Telnelio.TunnelSdk.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 控制器请求的回调，onResponse 带读出的应答体
 */
public interface HttpCallback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response, String body);
}
