/*
 * Marks encrypted configuration values by wrapping ciphertext in "encrypt(" and ")", and unwraps
 * them on read. Values without the wrapper pass through decrypt unchanged.
 */
package org.quademex.core.crypto.property;

import org.quademex.core.crypto.support.StringEncryptor;
import org.quademex.core.util.StringUtils;

public abstract class PropertyValueUtils {

	private static final String EncryptedValuePrefix = "encrypt(";
	
	private static final String EncryptedValueSuffix = ")";
	
	public static boolean isEncrypted(String input) {
		if(StringUtils.isEmpty(input)){
			return false;
		}
		String test = input.trim();
		// The test runs on the trimmed text, so " encrypt(ab12) " counts as wrapped.
		if(test.startsWith(EncryptedValuePrefix) && test.endsWith(EncryptedValueSuffix)){
			return true;
		} else {
			return false;
		}
	}

	public static String decrypt(String input, StringEncryptor encryptor) {
		if (!isEncrypted(input)) {
			return input;
		}
		// Trimming again here matches the test in isEncrypted, so surrounding spaces don't shift
		// the substring bounds.
		String value = getInnerEncryptedValue(input.trim());
		return encryptor.decrypt(value);
	}

	/**
	 * Does not check for an existing wrapper; encrypting a wrapped value nests it.
	 */
	public static String encrypt(String input, StringEncryptor encryptor) {
		StringBuilder builder = new StringBuilder(EncryptedValuePrefix);
		builder.append(encryptor.encrypt(input)).append(EncryptedValueSuffix);
		return builder.toString();
	}

	/**
	 * Cuts 8 characters from the front and 1 from the back, then trims: "encrypt( ab12 )" yields
	 * "ab12".
	 */
	private static String getInnerEncryptedValue(String value) {
		return value.substring(EncryptedValuePrefix.length(), value.length() - EncryptedValueSuffix.length()).trim();
	}
}
