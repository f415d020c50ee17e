/*
 * Sends portal requests through OkHttp with two timeout profiles that share one cookie store. Each
 * call resolves the path against the base URL and adds the parameters as a query string for GET or
 * a form body for POST. It may swap in per-request timeouts, then hands the call and the caller's
 * handler to RequestHandle.enqueue. SessionCookieJar writes into the static SESSION list, which
 * both clients read because they derive from the same base OkHttpClient.
 */
package com.minonix.iportal.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * HTTP to the portal. Paths are taken relative to the portal base URL: {@link #baseUrl} when set,
 * else the resource string portal_base_url. Cookies the portal sets (the login session) are kept
 * and sent with every request, whatever its parameters' needLogin says.
 */
public class SeuHttpClient {
    /** Portal base URL set at run time (e.g. by a test); null uses R.string.portal_base_url. */
    public static String baseUrl = null;

    /**
     * Shared by every client and guarded by synchronizing on the list itself, since responses can
     * arrive on several threads.
     */
    private static final List<Cookie> SESSION = new ArrayList<Cookie>();
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .cookieJar(new SessionCookieJar())
            .build();
    /**
     * Default profile is 15 s connect and 30 s read; the short one uses 5 s and 10 s.
     */
    private static final SeuHttpClient CLIENT = new SeuHttpClient(15, 30);
    private static final SeuHttpClient SHORT_CLIENT = new SeuHttpClient(5, 10);

    private final OkHttpClient http;

    private SeuHttpClient(int connectSeconds, int readSeconds) {
        // newBuilder keeps the base client's cookie jar, connection pool and dispatcher, changing
        // only the timeouts.
        http = HTTP.newBuilder()
                .connectTimeout(connectSeconds, TimeUnit.SECONDS)
                .readTimeout(readSeconds, TimeUnit.SECONDS)
                .build();
    }

    public static SeuHttpClient getClient() {
        return CLIENT;
    }

    /** The client with short timeouts, for requests the start screen waits on. */
    public static SeuHttpClient getShortClient() {
        return SHORT_CLIENT;
    }

    public RequestHandle get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        HttpUrl httpUrl = absoluteUrl(url);
        if (params != null) {
            httpUrl = params.appendTo(httpUrl);
        }
        return send(new Request.Builder().url(httpUrl).get(), params, handler);
    }

    public RequestHandle post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        if (params == null) {
            // A null parameter set still produces an empty form body, since OkHttp requires a body
            // for POST.
            params = new RequestParams();
        }
        return send(new Request.Builder().url(absoluteUrl(url)).post(params.toFormBody()), params, handler);
    }

    public RequestHandle post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // The context argument is ignored.
        return post(url, params, handler);
    }

    public void cancel(RequestHandle handle) {
        if (handle != null) {
            handle.cancel(true);
        }
    }

    private RequestHandle send(Request.Builder builder, RequestParams params, AsyncHttpResponseHandler handler) {
        OkHttpClient client = http;
        // An overtime above zero, in milliseconds, replaces both timeouts for this call only; e.g.
        // 3000 gives 3 s connect and 3 s read on either profile.
        if (params != null && params.getOvertime() > 0) {
            client = http.newBuilder()
                    .connectTimeout(params.getOvertime(), TimeUnit.MILLISECONDS)
                    .readTimeout(params.getOvertime(), TimeUnit.MILLISECONDS)
                    .build();
        }
        return RequestHandle.enqueue(client.newCall(builder.build()), handler);
    }

    private static HttpUrl absoluteUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // Absolute addresses skip the base URL entirely.
            return HttpUrl.get(url);
        }
        String base = baseUrl != null ? baseUrl
                : SeuMobileUtil.getContext().getString(R.string.portal_base_url);
        HttpUrl resolved = HttpUrl.get(base).resolve(url);
        if (resolved == null) {
            throw new IllegalArgumentException("bad portal url: " + url);
        }
        return resolved;
    }

    /** Keeps the cookies of every answer and sends them with every request. */
    private static class SessionCookieJar implements CookieJar {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            long now = System.currentTimeMillis();
            synchronized (SESSION) {
                for (Cookie c : cookies) {
                    Iterator<Cookie> it = SESSION.iterator();
                    while (it.hasNext()) {
                        Cookie old = it.next();
                        if (old.name().equals(c.name()) && old.domain().equals(c.domain())
                                && old.path().equals(c.path())) {
                            // Any stored cookie with the same name, domain and path is dropped
                            // before the new one is considered.
                            it.remove();
                        }
                    }
                    // Because removal comes first, an already-expired cookie from the server
                    // deletes the stored one instead of being kept.
                    if (c.expiresAt() > now) {
                        SESSION.add(c);
                    }
                }
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = new ArrayList<Cookie>();
            long now = System.currentTimeMillis();
            synchronized (SESSION) {
                for (Cookie c : SESSION) {
                    // Expired cookies are skipped here but stay in the list until a matching
                    // Set-Cookie replaces them; matches checks domain, path and the secure flag.
                    if (c.expiresAt() > now && c.matches(url)) {
                        cookies.add(c);
                    }
                }
            }
            return cookies;
        }
    }
}
