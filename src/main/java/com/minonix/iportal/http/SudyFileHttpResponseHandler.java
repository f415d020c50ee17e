/*
 * Streams a download response body straight into a given file, sending a progress message after
 * each chunk. The byte-array callbacks are final and pass the target file on to overridable file
 * callbacks instead of body bytes.
 */
package com.minonix.iportal.http;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Response handler that downloads the body into a file, reporting the bytes written so far.
 */
public class SudyFileHttpResponseHandler extends AsyncHttpResponseHandler {
    private static final String TAG = "SudyFileHttpResponse";
    private final File file;

    public SudyFileHttpResponseHandler(File file) {
        this.file = file;
    }

    /**
     * Does nothing by default; subclasses override it to use the finished file.
     */
    public void onSuccess(int statusCode, Header[] headers, File file) {
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        Log.w(TAG, "download failed, status " + statusCode, throwable);
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(statusCode, headers, file);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, headers, error, file);
    }

    @Override
    protected byte[] getResponseData(ResponseBody body) throws IOException {
        if (body == null) {
            return null;
        }
        // contentLength is -1 when the length is unknown, so total can be zero or negative.
        int total = (int) body.contentLength();
        InputStream in = body.byteStream();
        // Opening the stream truncates any existing file at that path.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int written = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                // An unknown total is reported as the bytes written so far, e.g. 8192 written
                // reports 8192 of 8192.
                sendProgressMessage(written, total <= 0 ? written : total);
            }
        } finally {
            // The close sits in finally so the file handle is released even when a read or write
            // throws.
            out.close();
        }
        // Returning null means the body's bytes are not kept in memory; the file holds them.
        return null;
    }
}
