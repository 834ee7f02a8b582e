/*
 * AES in ECB mode with PKCS5 padding. ECB takes no IV, so setIv is overridden to ignore it.
 */
package org.quademex.core.crypto.support;

import org.quademex.core.crypto.CipherMode;
import org.quademex.core.crypto.Crypto;
import org.quademex.core.crypto.PaddingMode;

public class EncryptorAES extends CryptoEncryptor {

	private static final Crypto aes = Crypto.aes().setCipherMode(CipherMode.ECB).setPaddingMode(PaddingMode.PKCS5);
	
	public EncryptorAES() {
		super(aes);
	}

	@Override
	public void setIv(String ivString) {
	}
}
