package org.apaches.commons.codec.binary;

/**
 * Stand-in for a repackaged Apache Commons Codec Base64 (not served by any registry), handing on
 * to java.util.Base64. Decoding skips characters outside the alphabet, such as line breaks.
 */
public class Base64 {

	public static String encodeBase64String(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decodeBase64(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
