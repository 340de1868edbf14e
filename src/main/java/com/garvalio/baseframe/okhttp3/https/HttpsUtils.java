/*
 * Builds SSL parameters for an OkHttpClient: a TLS SSLContext initialised with TrustAllManager,
 * returned together with that same manager so both can be passed to sslSocketFactory(factory,
 * trustManager). The certificate streams, key file and password are not read.
 */
package com.garvalio.baseframe.okhttp3.https;

import java.io.InputStream;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Https参数：信任所有证书（调用方只传null，不使用证书与客户端密钥）
 */
public class HttpsUtils {

    /**
     * Pairs the socket factory with the trust manager its context was built from; OkHttp takes
     * both together.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SSLParams getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            X509TrustManager trustManager = new TrustAllManager();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom lets
            // the platform choose one.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLParams sslParams = new SSLParams();
            sslParams.sSLSocketFactory = sslContext.getSocketFactory();
            sslParams.trustManager = trustManager;
            return sslParams;
        } catch (Exception e) {
            // Checked exceptions are rethrown as AssertionError, so callers declare nothing.
            throw new AssertionError(e);
        }
    }

    /**
     * Both check methods return without throwing, so every chain is accepted; getAcceptedIssuers
     * reports no issuers.
     */
    private static class TrustAllManager implements X509TrustManager {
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
}
