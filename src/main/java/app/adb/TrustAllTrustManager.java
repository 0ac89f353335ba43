/*
 * Trust manager whose client and server checks accept any certificate chain without inspecting it,
 * and which lists no accepted issuers. Every overload, whether plain, socket or engine, returns
 * normally, so a TLS handshake using it does not fail on certificate validation.
 */
package app.adb;

import android.annotation.SuppressLint;

import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Custom trust manager that trusts all certificates.
 */
public final class TrustAllTrustManager extends X509ExtendedTrustManager {
    /**
     * Returning without throwing signals acceptance; throwing a CertificateException would reject
     * the chain.
     */
    @SuppressLint("TrustAllX509TrustManager")
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {

    }

    @SuppressLint("TrustAllX509TrustManager")
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {

    }

    @SuppressLint("TrustAllX509TrustManager")
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine sslEngine) {

    }

    @SuppressLint("TrustAllX509TrustManager")
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {

    }

    @SuppressLint("TrustAllX509TrustManager")
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {

    }

    @SuppressLint("TrustAllX509TrustManager")
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine sslEngine) {

    }

    /**
     * An empty array advertises no issuers to the peer during client authentication.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
