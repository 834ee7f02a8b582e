/*
 * Text layer over the byte Encryptor: strings become UTF-8 bytes, are encrypted, and come back as
 * hex text. decrypt runs the same path backwards, so it accepts only output of the string encrypt.
 */
package org.quademex.core.crypto.support;

import com.google.common.base.Charsets;

import java.nio.charset.Charset;

import org.quademex.core.util.Hex;

public abstract class StringEncryptor implements Encryptor {

	public static final Charset UTF8 = Charsets.UTF_8;

	public String encrypt(String input) {
		byte[] in = input.getBytes(UTF8);
		byte[] out = encrypt(in);
		return Hex.encodeHexString(out);
	}
	
	public String decrypt(String encrypted) {
		byte[] in = Hex.decodeHexString(encrypted);
		byte[] out = decrypt(in);
		return new String(out, UTF8);
	}
}
