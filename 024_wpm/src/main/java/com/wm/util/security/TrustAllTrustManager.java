package com.wm.util.security;

import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A trust manager that accepts every certificate, used where the server is set to trust by
 * default or runs in secure local development.
 */
public class TrustAllTrustManager implements X509TrustManager {

    /**
     * @return an array holding one trust-all manager
     */
    public static TrustManager[] getTrustManagers() {
        return new TrustManager[] { new TrustAllTrustManager() };
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        // every client is trusted
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        // every server is trusted
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
