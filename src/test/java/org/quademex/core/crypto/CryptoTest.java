/*
 * JUnit tests of the crypto layer: Crypto round trips for AES, triple DES and RSA, signing with
 * DSA, RSA and ECC, EncryptorAES and EncryptorTripleDES turning strings into hex ciphertext and
 * back, and PropertyValueUtils wrapping a value as encrypt(hex). Each test builds its own
 * instances from the shared constants.
 */
package org.quademex.core.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;

import org.junit.jupiter.api.Test;
import org.quademex.core.crypto.property.PropertyValueUtils;
import org.quademex.core.crypto.support.EncryptorAES;
import org.quademex.core.crypto.support.EncryptorTripleDES;
import org.quademex.core.util.Hex;

class CryptoTest {

    /**
     * 21 UTF-8 bytes, so a padded block cipher needs more than one block.
     */
    private static final byte[] plain = "proofs and algorithms".getBytes(StandardCharsets.UTF_8);

    private static final String aesKey = "009e604a6e419cd6a010ed980eea3d8a";

    /**
     * 48 hex digits, which Hex.decodeHexString turns into 24 key bytes.
     */
    private static final String tripleDesKey = "0123456789abcdeffedcba98765432100123456789abcdef";

    /**
     * 16 hex digits, one 8-byte triple DES block, the IV length CBC needs.
     */
    private static final String iv = "0001020304050607";

    @Test
    void aesEcbRoundTrip() throws Exception {
        Crypto aes = Crypto.aes().setCipherMode(CipherMode.ECB).setPaddingMode(PaddingMode.PKCS5);
        // toString gives the JCA transformation string built from the algorithm and both modes.
        assertEquals("AES/ECB/PKCS5Padding", aes.toString());
        Key key = aes.generateRandomKey(128);
        byte[] encrypted = aes.encrypt(plain, key);
        // Ciphertext must differ from the plaintext, and the same key must restore it.
        assertFalse(Arrays.equals(plain, encrypted));
        assertArrayEquals(plain, aes.decrypt(encrypted, key));
    }

    @Test
    void tripleDesCbcRoundTripNeedsTheSameIv() throws Exception {
        Crypto tripleDES = Crypto.tripleDES().setCipherMode(CipherMode.CBC).setPaddingMode(PaddingMode.PKCS5);
        Key key = tripleDES.generateKey(Hex.decodeHexString(tripleDesKey));
        // CBC needs an IV of the block size, 8 bytes here; decryption must use the same one.
        IvParameterSpec spec = tripleDES.generateIv(new byte[8]);
        byte[] encrypted = tripleDES.encrypt(plain, key, spec);
        assertArrayEquals(plain, tripleDES.decrypt(encrypted, key, spec));
        IvParameterSpec other = tripleDES.generateIv(new byte[]{1, 0, 0, 0, 0, 0, 0, 0});
        // Another IV changes only the first decrypted block, so the padding in the last block
        // still checks and decrypt returns wrong bytes instead of throwing.
        assertFalse(Arrays.equals(plain, tripleDES.decrypt(encrypted, key, other)));
    }

    @Test
    void rsaRoundTrip() throws Exception {
        // The padding is given as a raw name rather than a PaddingMode.
        Crypto rsa = Crypto.rsa().setCipherMode(CipherMode.ECB).setPaddingMode("PKCS1Padding");
        // A 2048-bit key holds far more than the 21 plaintext bytes in one PKCS#1 block.
        KeyPair pair = rsa.generateRandomKeyPair(2048);
        byte[] encrypted = rsa.encrypt(plain, pair.getPublic());
        assertArrayEquals(plain, rsa.decrypt(encrypted, pair.getPrivate()));
    }

    @Test
    void dsaSignAndVerify() throws Exception {
        Crypto dsa = Crypto.dsa();
        KeyPair pair = dsa.generateRandomKeyPair(1024);
        byte[] signature = dsa.sign(plain, pair.getPrivate());
        assertTrue(dsa.verify(plain, signature, pair.getPublic()));
        byte[] changed = plain.clone();
        // Flipping one bit of the message must make verification fail.
        changed[0] ^= 1;
        assertFalse(dsa.verify(changed, signature, pair.getPublic()));
        // Null data is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> dsa.sign(null, pair.getPrivate()));
    }

    @Test
    void rsaAndEccSignAndVerify() throws Exception {
        for (Crypto crypto : new Crypto[]{Crypto.rsa(), Crypto.ecc()}) {
            // The no-argument key pair overload is used for both algorithms.
            KeyPair pair = crypto.generateRandomKeyPair();
            byte[] signature = crypto.sign(plain, pair.getPrivate());
            assertTrue(crypto.verify(plain, signature, pair.getPublic()));
        }
    }

    @Test
    void encryptorAesHexRoundTrip() {
        EncryptorAES encryptor = new EncryptorAES();
        encryptor.setKey(aesKey);
        String encrypted = encryptor.encrypt("secret value");
        // 12 bytes of text pad to one 16-byte AES block, which prints as 32 lowercase hex digits.
        assertTrue(encrypted.matches("[0-9a-f]{32}"));
        // Decrypting accepts uppercase hex.
        assertEquals("secret value", encryptor.decrypt(encrypted.toUpperCase()));
        assertThrows(IllegalArgumentException.class, () -> encryptor.decrypt("not hex"));
        // A key that is not hex is refused at setKey.
        assertThrows(RuntimeException.class, () -> encryptor.setKey("zz"));
    }

    @Test
    void encryptorTripleDesHexRoundTrip() {
        EncryptorTripleDES encryptor = new EncryptorTripleDES();
        encryptor.setKey(tripleDesKey);
        encryptor.setIv(iv);
        String encrypted = encryptor.encrypt("secret value");
        assertEquals("secret value", encryptor.decrypt(encrypted));

        EncryptorTripleDES otherIv = new EncryptorTripleDES();
        otherIv.setKey(tripleDesKey);
        otherIv.setIv("0706050403020100");
        // The same key and text with another IV must give different ciphertext.
        assertNotEquals(encrypted, otherIv.encrypt("secret value"));
        // Two bytes are less than one 8-byte block, so decryption must fail.
        assertThrows(RuntimeException.class, () -> encryptor.decrypt("0011"));
    }

    @Test
    void propertyValuesAreWrappedAndUnwrapped() {
        EncryptorAES encryptor = new EncryptorAES();
        encryptor.setKey(aesKey);
        String wrapped = PropertyValueUtils.encrypt("db-password", encryptor);
        assertTrue(wrapped.matches("encrypt\\([0-9a-f]+\\)"));
        // Surrounding whitespace does not stop a value being seen as wrapped.
        assertTrue(PropertyValueUtils.isEncrypted(" " + wrapped + " "));
        assertEquals("db-password", PropertyValueUtils.decrypt(wrapped, encryptor));
        String inner = wrapped.substring("encrypt(".length(), wrapped.length() - 1);
        // Whitespace inside the parentheses is tolerated too.
        assertEquals("db-password", PropertyValueUtils.decrypt("encrypt( " + inner + " )", encryptor));
        assertFalse(PropertyValueUtils.isEncrypted("plain"));
        // Text that is not wrapped comes back unchanged, and null stays null.
        assertEquals("plain", PropertyValueUtils.decrypt("plain", encryptor));
        assertEquals(null, PropertyValueUtils.decrypt(null, encryptor));
    }
}
