package app.trust;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import app.platform.PlatformFactory;

/**
 * Cleans a certificate chain for a host; the concrete cleaner is supplied by the platform.
 */
public abstract class CertificateCleaner {
    /**
     * The concrete subclass comes from the current platform, so behaviour depends on which
     * platform the factory returns.
     */
    public static CertificateCleaner forManager(X509TrustManager trustManager) {
        return PlatformFactory.getInstance().createCertificateCleaner(trustManager);
    }

    /**
     * May throw SSLPeerUnverifiedException when no acceptable chain can be built for the hostname.
     */
    public abstract List<Certificate> cleanChain(List<Certificate> chain,
                                                 String hostname) throws SSLPeerUnverifiedException;
}
