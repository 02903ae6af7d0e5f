/*
 * RSA public-key encryption using PKCS#1 v1.5 padding through a BouncyCastle provider, plus
 * building a public key from a Base64 modulus and exponent. The encrypt methods return null for
 * missing or empty input and for any cipher failure instead of throwing. The String overload
 * encrypts the text's bytes and returns them as Base64.
 */
package com.pelvevia.dgmath.utils;

import android.annotation.SuppressLint;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class RSAUtils {

	/**
	 * A single provider instance serves both the Cipher and the KeyFactory lookups.
	 */
	private static final Provider PROVIDER = new BouncyCastleProvider();

	private RSAUtils() {
	}

	@SuppressLint("TrulyRandom")
	public static byte[] encrypt(PublicKey publicKey, byte[] data) {
		// PKCS#1 v1.5 limits data to the key size in bytes minus 11, e.g. 117 bytes for a 1024-bit
		// key; larger data fails in doFinal and yields null.
		if (publicKey == null || data == null || data.length <= 0) {
			return null;
		}
		byte[] result = null;
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding",PROVIDER);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			result = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String encrypt(PublicKey publicKey, String text) {
		if (publicKey == null || DGStringUtils.isBlank(text)) {
			return null;
		}

		String result = null;
		// getBytes uses the platform default charset, which is UTF-8 on Android.
		byte[] data = encrypt(publicKey, text.getBytes());

		if (data != null) {
			result = Base64.encodeBase64String(data);
		}

		return result;
	}

	public static PublicKey getPublicKey(String modulus, String publicExpoent)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		// The decoded bytes are read as a signed big-endian integer; the toString round trip keeps
		// the same value.
		byte[] temp = Base64.decodeBase64(modulus);
		BigInteger bigIntModules = new BigInteger(
				new BigInteger(temp).toString());
		BigInteger bigIntPublicExponent = new BigInteger(
				new BigInteger(Base64.decodeBase64(publicExpoent)).toString());
		RSAPublicKeySpec keySpec = new RSAPublicKeySpec(bigIntModules,
				bigIntPublicExponent);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA", PROVIDER);
		PublicKey publicKey = keyFactory.generatePublic(keySpec);
		return publicKey;
	}

}
