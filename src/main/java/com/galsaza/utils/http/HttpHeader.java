/*
 * Implements X509TrustManager with both check methods returning without throwing for any chain or
 * auth type, and getAcceptedIssuers returning an empty array, so an SSL context given it raises no
 * trust error.
 */
package com.galsaza.utils.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager for the speakers' HTTPS API: the speakers present their own self-made
 * certificates, so every certificate is accepted.
 */
public class HttpHeader implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
