/*
 * Builds a TLS SSLContext from one keystore file, which supplies both the local key material and
 * the trusted certificates. The caller sets the keystore file, password and entity key, then calls
 * initialize. initialize asserts that all three are set, loads the store, logs each trusted
 * certificate with its fingerprints at debug level, and keeps the resulting context for context().
 * Until an initialize call succeeds, context() returns null.
 */
package org.quademex.core.security;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.quademex.core.util.ResourceUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class SSLManager {
    private static final Logger log = LoggerFactory.getLogger(SSLManager.class);

    private String entityKey;
    private File keystorePath;
    private String keyPassword;
    /**
     * Assigned only when initialize succeeds, so a failed call leaves the earlier context in
     * place.
     */
    private SSLContext ctx;

    public SSLContext context() {
        return ctx;
    }

    public void initialize() throws Exception {
        // Spring's Assert.notNull throws IllegalArgumentException here, before any file is opened.
        Assert.notNull(entityKey, "entity key is required");
        Assert.notNull(keystorePath, "keystore is required");
        Assert.notNull(keyPassword, "keystore password key is required");

        try {
            ctx = loadKeystore(keystorePath,  keyPassword);
            log.info("load keystore success, path: {}", keystorePath);
        } catch (Exception ex) {
            // Logged and rethrown, so the caller still sees the failure and ctx is not replaced.
            log.error("load keystore failed", ex);
            throw ex;
        }
    }

    private SSLContext loadKeystore(File path, String password) throws Exception {
        // The same password opens the store and, in kmf.init, unlocks its private keys, so key
        // entries must share the store password.
        char[] pwd = password.toCharArray();
        KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());

        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            keystore.load(in, pwd);
        } finally {
            // Runs whether load succeeds or throws, so the stream is handed on for closing in both
            // cases.
            ResourceUtils.closeResource(in);
        }

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keystore, pwd);
        KeyManager[] kms = kmf.getKeyManagers();

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keystore);
        TrustManager[] tms = tmf.getTrustManagers();

        if (tms != null && tms.length > 0) {
            printCertificateInfo(tms);

            // Only the first trust manager is examined. If it is an X509TrustManager, the whole
            // array becomes a single SelfSignedTrustManager wrapping it; otherwise the factory's
            // array is used unchanged.
            TrustManager tm = tms[0];
            if (tm instanceof X509TrustManager) {
                X509TrustManager t = (X509TrustManager)tm;
                SelfSignedTrustManager sstm = new SelfSignedTrustManager(t);
                tms = new TrustManager[] {sstm};
                log.info("use self signed trust manager");
            }
        }

        SSLContext context = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the platform choose its default source of randomness.
        context.init(kms, tms, null);

        return context;
    }

    private void printCertificateInfo(TrustManager[] array) {
        log.debug("found {} certificate(s):", array.length);
        // Each manager is cast to X509TrustManager. Any exception here, a failed cast included, is
        // only logged, so printing cannot abort the keystore load.
        try {
            for (TrustManager tm : array) {
                X509Certificate[] chain = ((X509TrustManager)tm).getAcceptedIssuers();
                printCertificateInfo(chain);
            }
        } catch (Exception ex) {
            log.error("print certificate info failed", ex);
        }
    }

    private void printCertificateInfo(X509Certificate[] chain) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            for (X509Certificate cert : chain) {
                StringBuilder buff = new StringBuilder();
                buff.append("X509 Certificate Info:");
                buff.append("\n   Subject ").append(cert.getSubjectDN());
                buff.append("\n   Issuer  ").append(cert.getIssuerDN());
                buff.append("\n   valid from ").append(cert.getNotBefore()).append(" to ").append(cert.getNotAfter());
                buff.append("\n   Certificate SN# ").append(cert.getSerialNumber());
                buff.append("\n   Generated with ").append(cert.getSigAlgName());

                // digest() resets the MessageDigest, so reusing both instances across the loop
                // gives each certificate its own fingerprint rather than a running hash.
                sha1.update(cert.getEncoded());
                buff.append("\n   sha1    ").append(toHexString(sha1.digest()));

                md5.update(cert.getEncoded());
                buff.append("\n   md5     ").append(toHexString(md5.digest()));

                log.debug(buff.toString());
            }
        } catch (Exception ex) {
            log.error("print certificate info failed", ex);
        }
    }

    private static final char[] HEXDIGITS =
            "0123456789abcdef".toCharArray();

    /**
     * Each byte becomes two lowercase hex digits followed by a space, so the result ends with a
     * trailing space and is three characters per byte long.
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 3);

        for (int b : bytes) {
            // The enhanced for sign-extends each byte, so the mask keeps the index in 0..255; for
            // byte -1, the int -1 becomes 255, 255 >> 4 = 15 and 255 & 15 = 15, giving "ff ".
            b &= 0xff;
            sb.append(HEXDIGITS[b >> 4]);
            sb.append(HEXDIGITS[b & 15]);
            sb.append(' ');
        }
        return sb.toString();
    }

    public void setKeystorePath(File keystorePath) {
        this.keystorePath = keystorePath;
    }

    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getEntityKey() {
        return entityKey;
    }
}
