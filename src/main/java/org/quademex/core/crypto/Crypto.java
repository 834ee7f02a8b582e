/*
 * Builds a JCA transformation string such as "AES/CBC/PKCS5Padding" from an algorithm chosen by a
 * static factory plus an optional mode, padding and provider, and uses it to encrypt, decrypt,
 * sign, verify and make keys. The fluent setters change the instance and clear the cached string,
 * so settings should be in place before the first cryptographic call. Each encrypt or decrypt asks
 * Cipher for a fresh instance, so no cipher state carries over between calls. Key and signature
 * methods use only the bare algorithm name.
 */
package org.quademex.core.crypto;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.quademex.core.util.StringUtils;

public class Crypto {

    public static final String ALGORITHM_DES    = "DES";

    public static final String ALGORITHM_TRIPLE_DES    = "DESede";

    public static final String ALGORITHM_AES    = "AES";

    public static final String ALGORITHM_RC2    = "Rc2";

    public static final String ALGORITHM_RC4    = "Rc4";

    public static final String ALGORITHM_PBE    = "PBEWithMD5AndTripleDES";

    public static final String ALGORITHM_RSA    = "RSA";

    public static final String ALGORITHM_DSA    = "DSA";

    public static final String ALGORITHM_ECC    = "EC";

    /**
     * Bare algorithm name, used without mode or padding by key generators, key factories and
     * signatures.
     */
    private String             algorithm;

    private String             cipherMode;

    private String             paddingMode;

    /**
     * Cache of toString(); null means it must be rebuilt, so every setter resets it.
     */
    private String             finalString;

    private String             provider;

    /**
     * Private; instances come only from the static factories below.
     */
    private Crypto(String algorithm){
        this.algorithm = algorithm;
        finalString = null;
    }

    public Crypto setCipherMode(String cipherMode) {
        this.cipherMode = cipherMode;
        finalString = null;
        return this;
    }

    public Crypto setPaddingMode(String paddingMode) {
        this.paddingMode = paddingMode;
        finalString = null;
        return this;
    }

    /**
     * Provider name passed to Cipher.getInstance; when empty or unset, the platform's default
     * provider lookup is used.
     */
    public Crypto setProvider(String provider) {
        this.provider = provider;
        finalString = null;
        return this;
    }
    
    @Override
    public String toString() {
        // Blank parts are skipped: aes() with mode ECB and padding PKCS5Padding gives
        // "AES/ECB/PKCS5Padding", while rsa() with nothing set gives just "RSA".
        if(finalString == null){
            StringBuilder buffer = new StringBuilder(algorithm);
            if (StringUtils.notEmpty(cipherMode)) {
                buffer.append('/').append(cipherMode);
            }
            if (StringUtils.notEmpty(paddingMode)) {
                buffer.append('/').append(paddingMode);
            }
            return finalString = buffer.toString();
        } else {
            return finalString;
        }
    }

    public static Crypto des() {
        return new Crypto(ALGORITHM_DES);
    }
    
    public static Crypto tripleDES() {
        return new Crypto(ALGORITHM_TRIPLE_DES);
    }

    public static Crypto aes() {
        return new Crypto(ALGORITHM_AES);
    }
    
    public static Crypto pbe() {
        return new Crypto(ALGORITHM_PBE);
    }
    
    public static Crypto rc2() {
        return new Crypto(ALGORITHM_RC2);
    }

    public static Crypto rc4() {
        return new Crypto(ALGORITHM_RC4);
    }

    public static Crypto rsa() {
        return new Crypto(ALGORITHM_RSA);
    }

    public static Crypto dsa() {
        return new Crypto(ALGORITHM_DSA);
    }

    public static Crypto ecc() {
        return new Crypto(ALGORITHM_ECC);
    }
    
    public byte[] encrypt(byte[] buffer, Key key, AlgorithmParameterSpec paramSpec) throws GeneralSecurityException {
        if (buffer == null) {
            throw new IllegalArgumentException("Argument buffer must not be null.");
        }
        Cipher cipher = null;
        if (StringUtils.isEmpty(provider)) {
            cipher = Cipher.getInstance(toString());
        } else {
            cipher = Cipher.getInstance(toString(), provider);
        }
        // With no spec, or in ECB, which takes no IV, the cipher is set up with the key alone;
        // handing an IV to an ECB cipher would make init throw.
        if (paramSpec == null || CipherMode.ECB.equals(cipherMode)) {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
        }
        // doFinal processes the whole buffer in one pass and applies the padding, if any.
        return cipher.doFinal(buffer);
    }
    
    public byte[] encrypt(byte[] buffer, Key key) throws GeneralSecurityException {
        return encrypt(buffer, key, null);
    }

    public byte[] decrypt(byte[] data, Key key, AlgorithmParameterSpec paramSpec) throws GeneralSecurityException {
        Cipher cipher = null;
        if (StringUtils.isEmpty(provider)) {
            cipher = Cipher.getInstance(toString());
        } else {
            cipher = Cipher.getInstance(toString(), provider);
        }   
        // Same choice as in encrypt, so data encrypted with a given key and spec decrypts with the
        // same key and spec.
        if (paramSpec == null || CipherMode.ECB.equals(cipherMode)) {
            cipher.init(Cipher.DECRYPT_MODE, key);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        }
        return cipher.doFinal(data);
    }

    public byte[] decrypt(byte[] data, Key key) throws GeneralSecurityException {
        return decrypt(data, key, null);
    }
    
	/**
	 * Signs the whole buffer; check the result with verify on an instance from the same factory
	 * and the matching public key.
	 */
	public byte[] sign(byte[] buffer, PrivateKey privateKey) throws GeneralSecurityException {
        if (buffer == null) {
			throw new IllegalArgumentException("Argument buffer must not be null.");
        }
        // Signing uses the signature algorithm of the key algorithm, not toString(), so cipher mode
        // and padding have no effect here.
        Signature signatary = Signature.getInstance(signatureAlgorithm());
        signatary.initSign(privateKey);
        signatary.update(buffer);
        return signatary.sign();
    }

    public boolean verify(byte[] buffer, byte[] signature, PublicKey publicKey) throws GeneralSecurityException {
        if (buffer == null) {
            throw new IllegalArgumentException("Argument buffer must not be null.");
        }
        Signature signatary = Signature.getInstance(signatureAlgorithm());
        signatary.initVerify(publicKey);
        signatary.update(buffer);
        // Returns false on a mismatch; a malformed signature may instead throw SignatureException.
        return signatary.verify(signature);
    }

    /**
     * RSA and EC keys sign with SHA-256; any other algorithm, such as DSA, signs under its bare
     * name.
     */
    private String signatureAlgorithm() {
        if (ALGORITHM_RSA.equals(algorithm)) {
            return "SHA256withRSA";
        }
        if (ALGORITHM_ECC.equals(algorithm)) {
            return "SHA256withECDSA";
        }
        return algorithm;
    }

    /**
     * For symmetric algorithms only; keySize is in bits, e.g. 128 for AES.
     */
    public Key generateRandomKey(int keySize) throws GeneralSecurityException {
        KeyGenerator kgen = KeyGenerator.getInstance(algorithm);
        kgen.init(keySize);
        return kgen.generateKey();
    }
    
    /**
     * The provider's default key size is used.
     */
    public Key generateRandomKey() throws GeneralSecurityException {
        KeyGenerator kgen = KeyGenerator.getInstance(algorithm);
        return kgen.generateKey();
    }

    public Key generateKey(byte[] keyValue) throws GeneralSecurityException {
        // Triple DES goes through DESedeKeySpec and the key factory, which reads the first 24
        // bytes and throws InvalidKeyException on fewer; other algorithms wrap the bytes as given.
        if(ALGORITHM_TRIPLE_DES.equals(algorithm)){
            KeySpec keySpec = new DESedeKeySpec(keyValue);
            return generateKey(keySpec);
        }
        return new SecretKeySpec(keyValue, algorithm);
    }

    /**
     * Needs a SecretKeyFactory for the algorithm, so asymmetric names fail here.
     */
    public Key generateKey(KeySpec keySpec) throws GeneralSecurityException {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
        return keyFactory.generateSecret(keySpec);
    }
    
    public IvParameterSpec generateIv(byte[] ivValue) throws GeneralSecurityException {
        return new IvParameterSpec(ivValue);
    }
    
    /**
     * keysize is in bits, e.g. 2048 for RSA; the fresh SecureRandom supplies the randomness.
     */
    public KeyPair generateRandomKeyPair(int keysize) throws GeneralSecurityException {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(algorithm);
        SecureRandom random = new SecureRandom();
        keyPairGen.initialize(keysize, random);
        return keyPairGen.generateKeyPair();
    }

    /**
     * Uses the provider's default size and randomness.
     */
    public KeyPair generateRandomKeyPair() throws GeneralSecurityException {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(algorithm);
        return keyPairGen.generateKeyPair();
    }
    
    /**
     * The spec is typically an X509EncodedKeySpec holding an encoded RSA, DSA or EC public key.
     */
    public Key generatePublicKey(KeySpec keySpec) throws GeneralSecurityException {
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        return keyFactory.generatePublic(keySpec);
    }
}
