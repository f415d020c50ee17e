// Stand-in for loopj android-async-http's RequestHandle: a running request that can be cancelled. The
// request is an OkHttp call whose answer goes to an AsyncHttpResponseHandler.
package com.loopj.android.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RequestHandle {
    private final Call call;
    private final AsyncHttpResponseHandler handler;

    private RequestHandle(Call call, AsyncHttpResponseHandler handler) {
        this.call = call;
        this.handler = handler;
    }

    /** Starts the call in the background; the handler hears of it on the main thread. */
    public static RequestHandle enqueue(Call call, final AsyncHttpResponseHandler handler) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendFailureMessage(0, null, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handler.sendResponseMessage(response);
            }
        });
        return new RequestHandle(call, handler);
    }

    /** False when the request has already finished or been cancelled. */
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (handler.finished || handler.cancelled) {
            return false;
        }
        handler.cancelled = true;
        call.cancel();
        handler.sendCancelMessage();
        return true;
    }
}
