/*
 * Block cipher mode names, joined by Crypto into a transformation string.
 */
package org.quademex.core.crypto;

public interface CipherMode {

	String CBC = "CBC";

	String ECB = "ECB";
	
	String OFB = "OFB";

	String CFB = "CFB";
	
	String CTS = "CTS";
}
