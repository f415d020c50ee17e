// Stand-in for loopj android-async-http's AsyncHttpResponseHandler: the callbacks of one request, delivered
// on the Android main thread as the library does; the request itself runs on OkHttp (see RequestHandle).
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public abstract class AsyncHttpResponseHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Set by RequestHandle.cancel; read on the main thread before each result is delivered.
    volatile boolean cancelled = false;
    volatile boolean finished = false;

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    public void onFinish() {
    }

    public void onCancel() {
    }

    public void onProgress(int bytesWritten, int totalSize) {
    }

    /** Reads the body; runs on the OkHttp thread. Subclasses may stream it elsewhere. */
    protected byte[] getResponseData(ResponseBody body) throws IOException {
        return body == null ? null : body.bytes();
    }

    protected final void sendProgressMessage(final int bytesWritten, final int totalSize) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    onProgress(bytesWritten, totalSize);
                }
            }
        });
    }

    void sendCancelMessage() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onCancel();
            }
        });
    }

    /** An answer arrived: 2xx is a success, anything else a failure with the answer's body. */
    void sendResponseMessage(Response response) {
        final int status = response.code();
        final Header[] headers = new Header[response.headers().size()];
        for (int i = 0; i < headers.length; i++) {
            headers[i] = new BasicHeader(response.headers().name(i), response.headers().value(i));
        }
        try {
            final byte[] body = getResponseData(response.body());
            if (response.isSuccessful()) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(status, headers, body);
                    }
                });
            } else {
                sendFailureMessage(status, headers, body,
                        new IOException("HTTP " + status + " " + response.message()));
            }
        } catch (IOException e) {
            sendFailureMessage(status, headers, null, e);
        } finally {
            response.close();
        }
    }

    /** No answer (status 0) or a failed one. */
    void sendFailureMessage(final int statusCode, final Header[] headers, final byte[] responseBody,
                            final Throwable error) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    private void deliver(final Runnable result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                finished = true;
                result.run();
                onFinish();
            }
        });
    }
}
