/*
 * Triple DES in CBC mode with PKCS5 padding. Set a 24-byte key and an 8-byte IV, and use the same
 * values on both sides.
 */
package org.quademex.core.crypto.support;

import org.quademex.core.crypto.CipherMode;
import org.quademex.core.crypto.Crypto;
import org.quademex.core.crypto.PaddingMode;

public class EncryptorTripleDES extends CryptoEncryptor {

	private static final Crypto tripleDES = Crypto.tripleDES().setCipherMode(CipherMode.CBC).setPaddingMode(PaddingMode.PKCS5);
	
	public EncryptorTripleDES() {
		super(tripleDES);
	}
}
