/*
 * Supplies the TLS pieces for an HTTPS client: a socket factory, a trust manager and a hostname
 * verifier.
 */
package com.Telnelio.TunnelSdk.utils;

import com.Telnelio.TunnelSdk.utils.proxy.EasyX509TrustManager;

import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * 控制器连接：证书按系统默认信任库校验，主机名按默认规则校验
 */
public class SSLSocketClient {

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Each call builds a new context and a new trust manager, so the manager inside this
            // factory is a different object from the one a separate getTrustManager() call
            // returns.
            sslContext.init(null, new TrustManager[]{getTrustManager()}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // Any setup failure, such as TLS being unavailable, is rethrown as an unchecked
            // RuntimeException, so callers have no checked exception to handle.
            throw new RuntimeException(e);
        }
    }

    public static X509TrustManager getTrustManager() {
        try {
            return new EasyX509TrustManager(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        // Returns OkHttp's shared verifier, which matches the requested host name against the
        // names listed in the server certificate.
        return OkHostnameVerifier.INSTANCE;
    }
}
