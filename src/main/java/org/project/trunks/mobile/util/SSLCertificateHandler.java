/*
 * Installs process-wide defaults for HttpsURLConnection. nuke builds a context whose trust
 * managers come from the platform's default trust store and pairs it with the hostname verifier
 * captured at class load. reset swaps in the socket factory of the default SSLContext. Both affect
 * only connections opened afterwards. Both log failures as warnings and return normally, so
 * callers cannot tell whether the defaults changed.
 */
package org.project.trunks.mobile.util;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.project.trunks.mobile.logger.TLogger;

public class SSLCertificateHandler {

    protected final static String TAG = "NukeSSLCerts";
    static TLogger logger = new TLogger(SSLCertificateHandler.class);
    /**
     * Captured once at class initialization, so it holds whatever default verifier was set before
     * this class was first loaded.
     */
    private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public static void nuke() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);

            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, tmf.getTrustManagers(), new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(platformHostnameVerifier);

        } catch (Throwable t) {
            logger.w("<<<<< SSLCertificateHandler.nuke - ERROR" + t.getMessage());
        }
    }


    public static void reset() {
        try {
            logger.v("<<<<< SSLCertificateHandler.reset - HttpsURLConnection RESET DefaultSSLSocketFactory");
            HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
        } catch (Throwable t) {
            logger.w("<<<<< SSLCertificateHandler.reset - HttpsURLConnection RESET DefaultSSLSocketFactory - ERROR" + t.getMessage());
        }
    }
}
