/*
 * Encrypts and decrypts strings with single DES in ECB mode with PKCS5 padding, under a key built
 * into the class. encode turns UTF-8 text into lowercase hex, and ComplexDecode reverses it. The
 * tests use this pair for the token cookies and the redirect URL.
 */
package com.welravio.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 令牌Cookie的DES加解密，密文以十六进制表示
 */
public class DES {

	/**
	 * DESKeySpec reads the first 8 bytes of the key, and this ASCII string supplies exactly 8.
	 */
	private static final byte[] KEY = "WelRaVi0".getBytes(StandardCharsets.US_ASCII);

	private byte[] crypt(int mode, byte[] data) throws GeneralSecurityException {
		// A new Cipher is built on every call, so DES instances share no cipher state. With PKCS5
		// the ciphertext is always a whole number of 8-byte blocks: a 4-byte input becomes 8
		// bytes, which is 16 hex characters.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
		return cipher.doFinal(data);
	}

	/**
	 * 加密，返回十六进制密文
	 */
	public String encode(String text) {
		if (text == null)
			return null;
		try {
			byte[] bytes = crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes)
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("DES加密失败", e);
		}
	}

	/**
	 * 解密encode生成的十六进制密文
	 */
	public String ComplexDecode(String hex) {
		if (hex == null)
			return null;
		try {
			// An odd trailing hex character is dropped by the integer division. Non-hex text
			// raises NumberFormatException, which is not caught here and passes straight to the
			// caller.
			byte[] bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			return new String(crypt(Cipher.DECRYPT_MODE, bytes), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			// Ciphertext of a bad length or with bad padding is reported as
			// IllegalArgumentException, whereas encode failures surface as IllegalStateException.
			throw new IllegalArgumentException("DES解密失败", e);
		}
	}
}
