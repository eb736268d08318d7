package com.lanmetro.common.library.util;

import com.lanmetro.cerificate.CertificateHelper;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS sockets for HttpClient. As at login (HttpRequestSSLUtil), a certificate is trusted when it
 * is one stored for a server (CertificateHelper: one the user accepted), or when the system trusts
 * it; a certificate trusted by the system must match the host name, a stored one need not
 * (servers are often reached by IP address).
 */
public class QCL_EasySSLSocketFactory implements LayeredSocketFactory {
    private SSLContext mSslContext = null;

    private static class EasyX509TrustManager implements X509TrustManager {
        private final X509TrustManager mStandard;

        EasyX509TrustManager() throws Exception {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager standard = null;
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    standard = (X509TrustManager) tm;
                    break;
                }
            }
            if (standard == null) {
                throw new IllegalStateException("no X509TrustManager");
            }
            mStandard = standard;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            mStandard.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (chain != null && chain.length > 0 && CertificateHelper.isStoredCertification(chain[0])) {
                return;
            }
            mStandard.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return mStandard.getAcceptedIssuers();
        }
    }

    private synchronized SSLContext getSSLContext() throws IOException {
        if (mSslContext == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new EasyX509TrustManager()}, null);
                mSslContext = context;
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }
        return mSslContext;
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        SSLSocket sslsock = (SSLSocket) (sock != null ? sock : createSocket());
        if (localAddress != null || localPort > 0) {
            sslsock.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
        }
        sslsock.connect(new InetSocketAddress(host, port), connTimeout);
        sslsock.setSoTimeout(soTimeout);
        verifyHost(sslsock, host);
        return sslsock;
    }

    private static void verifyHost(SSLSocket sslsock, String host) throws IOException {
        SSLSession session = sslsock.getSession();
        Certificate[] peer = session.getPeerCertificates();
        if (peer.length > 0 && peer[0] instanceof X509Certificate
                && CertificateHelper.isStoredCertification((X509Certificate) peer[0])) {
            return;
        }
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)) {
            sslsock.close();
            throw new SSLPeerUnverifiedException("certificate does not match host " + host);
        }
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSSLContext().getSocketFactory().createSocket();
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        return true;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        SSLSocket sslsock = (SSLSocket) getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        verifyHost(sslsock, host);
        return sslsock;
    }
}
