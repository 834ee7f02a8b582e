/*
 * Wraps another X509TrustManager: a peer chain that is a single certificate verifying against its
 * own key and within its dates is accepted with no further check, and any other chain, including
 * null or longer ones, is judged by the wrapped manager.
 */
package org.quademex.core.security;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a peer chain of one certificate that signs itself and is within its dates; every other
 * check goes to the wrapped trust manager.
 */
public class SelfSignedTrustManager implements X509TrustManager {

    private final X509TrustManager trustManager;

    public SelfSignedTrustManager(X509TrustManager trustManager) {
        this.trustManager = trustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Returning without calling the wrapped manager is what accepts the chain; servers are
        // handled the same way below.
        if (!isSelfSigned(chain)) {
            trustManager.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (!isSelfSigned(chain)) {
            trustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return trustManager.getAcceptedIssuers();
    }

    private boolean isSelfSigned(X509Certificate[] chain) {
        if (chain == null || chain.length != 1) {
            return false;
        }
        X509Certificate cert = chain[0];
        try {
            // verify throws unless the signature checks with the certificate's own public key, and
            // checkValidity throws when it is expired or not yet valid; both throw
            // GeneralSecurityException subclasses, caught below.
            cert.verify(cert.getPublicKey());
            cert.checkValidity();
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
