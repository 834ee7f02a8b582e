/*
 * Adapts a configured Crypto to the byte-level Encryptor and holds the key and IV decoded from
 * strings. setKey must run before encrypt or decrypt. setIv is optional; without an IV the Crypto
 * sets up its cipher without parameters. Checked crypto exceptions become RuntimeException, so
 * callers need no throws clause.
 */
package org.quademex.core.crypto.support;

import java.security.Key;

import javax.crypto.spec.IvParameterSpec;

import org.quademex.core.crypto.Crypto;
import org.quademex.core.util.Hex;

public class CryptoEncryptor extends StringEncryptor {

	private final Crypto crypto;
	
	private Key key;
	
	private IvParameterSpec iv;

	public CryptoEncryptor(Crypto crypto) {
		this.crypto = crypto;
	}

	@Override
	public byte[] encrypt(byte[] input) {
		try {
			return crypto.encrypt(input, key, iv);
		} catch (Exception ex) {
			throw new RuntimeException("encrypt error", ex);
		}
	}

	@Override
	public byte[] decrypt(byte[] input) {
		try {
			return crypto.decrypt(input, key, iv);
		} catch (Exception ex) {
			throw new RuntimeException("encrypt error", ex);
		}
	}

	public void setKey(String keyString) {
		try {
			// The decoded bytes go to Crypto.generateKey, so their length must suit the algorithm,
			// e.g. 16, 24 or 32 bytes for AES.
			byte[] keyValue = Hex.decodeHexString(keyString);
			this.key = crypto.generateKey(keyValue);
		} catch (Exception ex) {
			throw new RuntimeException("decode key failed", ex);
		}
	}

	public void setIv(String ivString) {
		try {
			byte[] ivValue = Hex.decodeHexString(ivString);
			this.iv = crypto.generateIv(ivValue);
		} catch (Exception ex) {
			throw new RuntimeException("decode IV failed", ex);
		}
	}
}
