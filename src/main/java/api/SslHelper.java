/*
 * Builds a TLS socket factory that trusts only the X.509 certificates read from the given streams,
 * and returns null if any step throws.
 */
package api;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * https的公用方法
 */
public class SslHelper {
    public static SSLSocketFactory createSocketFactory(InputStream... cers) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore, so only the certificates added below
            // are trusted.
            keyStore.load(null);
            int index = 0;
            for (InputStream cer : cers) {
                // Each certificate is stored under its position as its alias, "0", "1" and so on,
                // and its stream is closed after it is read.
                keyStore.setCertificateEntry(Integer.toString(index++), cf.generateCertificate(cer));
                if (cer != null) {
                    try {
                        cer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            SSLContext sc = SSLContext.getInstance("TLS");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            // No key managers are passed, so the context presents no client certificate.
            sc.init(null, tmf.getTrustManagers(), new SecureRandom());
            return sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
