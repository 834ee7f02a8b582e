/*
 * Two-way byte transformation; decrypt is expected to reverse encrypt under the same settings.
 */
package org.quademex.core.crypto.support;

public interface Encryptor {

	byte[] encrypt(byte[] input);

	byte[] decrypt(byte[] input);
}
