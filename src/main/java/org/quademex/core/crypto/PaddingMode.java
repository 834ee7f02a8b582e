/*
 * Padding scheme names, used as the last segment of a Crypto transformation string.
 */
package org.quademex.core.crypto;

public interface PaddingMode {

	String None = "NoPadding";
	
	String PKCS7 = "PKCS7Padding";
	
	/**
	 * PKCS7与PKCS5等价
	 */
	String PKCS5 = "PKCS5Padding";
	
	String Zeros = "ZerosPadding";

	String ANSIX923 = "ANSIX923Padding";

	String ISO10126 = "ISO10126Padding";
}
