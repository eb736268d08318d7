package com.lanmetro.util;

import android.content.Context;

import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.debugtools.DebugLog;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Sets up an HTTPS connection to a server. A certificate is trusted when the system trusts it,
 * when it is the one stored for this server (CertificateHelper), or when the server is on the
 * white list. When the user accepted the server's certificate (isSslCertificatePass), the
 * certificate presented is trusted and stored for the server. Anything else fails the handshake
 * (SSLHandshakeException), which callers report as an invalid certificate.
 *
 * Host names: with verifier state VERIFIER_STATE_STRICT (the default) a certificate trusted by
 * the system must match the host name, one trusted through the server's stored or accepted
 * certificate need not (servers are often reached by IP address). VERIFIER_STATE_NONE accepts any
 * host name.
 */
public class HttpRequestSSLUtil {
    public static final int VERIFIER_STATE_NONE = 0;
    public static final int VERIFIER_STATE_STRICT = 1;

    private final Context mContext;
    private final String mServerId;
    private final boolean mIsSslCertificatePass;
    private int mVerifierState = VERIFIER_STATE_STRICT;
    private volatile boolean mTrustedByServerCertificate = false;

    public HttpRequestSSLUtil(Context context, String serverId, boolean isSslCertificatePass) {
        mContext = context;
        mServerId = serverId == null ? "" : serverId;
        mIsSslCertificatePass = isSslCertificatePass;
    }

    public void setVerifierState(int state) {
        mVerifierState = state;
    }

    public void setConnectionInfo(HttpsURLConnection connection) throws Exception {
        if (connection == null) {
            return;
        }
        if (mContext != null) {
            CertificateHelper.setContext(mContext);
        }
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{new ServerTrustManager(getSystemTrustManager())}, null);
        connection.setSSLSocketFactory(sslContext.getSocketFactory());
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        connection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (mVerifierState == VERIFIER_STATE_NONE || mTrustedByServerCertificate) {
                    return true;
                }
                return defaultVerifier.verify(hostname, session);
            }
        });
    }

    private static X509TrustManager getSystemTrustManager() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("no X509TrustManager");
    }

    private class ServerTrustManager implements X509TrustManager {
        private final X509TrustManager mSystem;

        ServerTrustManager(X509TrustManager system) {
            mSystem = system;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            mSystem.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (chain == null || chain.length == 0) {
                throw new CertificateException("no server certificate");
            }
            X509Certificate stored = CertificateHelper.getCertification(mServerId);
            if (stored != null && Arrays.equals(stored.getEncoded(), chain[0].getEncoded())) {
                mTrustedByServerCertificate = true;
                return;
            }
            try {
                mSystem.checkServerTrusted(chain, authType);
                mTrustedByServerCertificate = false;
                return;
            } catch (CertificateException e) {
                DebugLog.log("server certificate not trusted by the system: " + e.getMessage());
            }
            if (mIsSslCertificatePass) {
                CertificateHelper.addCertification(mServerId, chain[0]);
                mTrustedByServerCertificate = true;
                return;
            }
            if (CertificateHelper.isInWhiteList(mServerId)) {
                mTrustedByServerCertificate = true;
                return;
            }
            throw new CertificateException("server certificate not trusted");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return mSystem.getAcceptedIssuers();
        }
    }
}
