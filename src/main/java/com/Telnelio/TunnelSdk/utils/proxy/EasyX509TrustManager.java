/*
 * Wraps the platform X509 trust manager built from a given keystore and forwards every certificate
 * check to it unchanged. The constructor keeps the first X509TrustManager that the default
 * TrustManagerFactory yields. Client checks, server checks and the accepted-issuer list all
 * delegate to that one object, so a chain is accepted exactly when the platform manager accepts
 * it.
 */
package com.Telnelio.TunnelSdk.utils.proxy;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 网关与控制器的证书：服务端与客户端证书均按给定的密钥库（null 为系统默认信任库）校验
 */
public class EasyX509TrustManager implements X509TrustManager {
    /**
     * Assigned once in the constructor; if no X509 manager is found the constructor throws, so a
     * built instance never holds null.
     */
    private X509TrustManager standardTrustManager;

    public EasyX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException {
        // Uses the platform's default algorithm, so trust rules follow the device's configured
        // security provider.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keystore);
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                standardTrustManager = (X509TrustManager) trustManager;
                // Returns on the first match; any later managers are ignored.
                return;
            }
        }
        // Reached only when the factory yields no X509TrustManager at all.
        throw new NoSuchAlgorithmException("no X509TrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        standardTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A rejected chain throws CertificateException, which aborts the TLS handshake.
        standardTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return standardTrustManager.getAcceptedIssuers();
    }
}
