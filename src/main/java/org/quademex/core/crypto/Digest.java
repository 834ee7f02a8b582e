package org.quademex.core.crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * Message digest by algorithm name. Each compute takes a new MessageDigest, so one Digest can be
 * shared between threads.
 */
public class Digest {

    public static final String ALGORITHM_MD5 = "MD5";

    private final String algorithm;

    private Digest(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Every call returns a new Digest; every Java platform must support MD5.
     */
    public static Digest md5() {
        return new Digest(ALGORITHM_MD5);
    }

    /**
     * getInstance throws NoSuchAlgorithmException, a GeneralSecurityException, when the algorithm
     * is unavailable.
     */
    public byte[] compute(byte[] buffer) throws GeneralSecurityException {
        return MessageDigest.getInstance(algorithm).digest(buffer);
    }
}
