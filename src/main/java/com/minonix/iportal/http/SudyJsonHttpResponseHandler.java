package com.minonix.iportal.http;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;

/**
 * Response handler for the portal's JSON answers: the body is read as a JSON object. An empty body
 * reaches onSuccess as null; a body that is not a JSON object turns the success into a failure.
 */
public class SudyJsonHttpResponseHandler extends AsyncHttpResponseHandler {
    private static final String TAG = "SudyJsonHttpResponse";

    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        Log.w(TAG, "request failed, status " + statusCode, throwable);
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        JSONObject response;
        try {
            response = parse(responseBody);
        } catch (JSONException e) {
            onFailure(statusCode, headers, e, null);
            return;
        }
        onSuccess(statusCode, headers, response);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        JSONObject response = null;
        try {
            response = parse(responseBody);
        } catch (JSONException e) {
            // an error page that is not JSON: no object to hand on
        }
        onFailure(statusCode, headers, error, response);
    }

    private static JSONObject parse(byte[] body) throws JSONException {
        if (body == null) {
            return null;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return null;
        }
        Object value = new JSONTokener(text).nextValue();
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("not a JSON object: " + text);
    }
}
