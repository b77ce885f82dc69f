/*
 * Encrypts a string with AES under the fixed key SECRET_KEY and returns the ciphertext as
 * uppercase hex; decryptAes reverses both steps. Every call builds a fresh key spec and Cipher, so
 * the class keeps no mutable state between calls. Text and key become bytes through the platform
 * default charset, so a value must be decrypted under the same default charset that was in force
 * when it was encrypted.
 */
package com.jalbenex.payment.device;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils {
	
	/**
	 * These bytes are used directly as the AES key, so their count must be a valid AES key length
	 * (16, 24 or 32) or cipher init throws InvalidKeyException.
	 */
	private static final String SECRET_KEY = "PLACEHOLDER_KEY!";
	
	private static final String HEX_CHARS = "0123456789ABCDEF";
	

	/**
	 * encrypt content with AES
	 * @param content
	 * @return hex string
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static String encryptAes(String content) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] skey = SECRET_KEY.getBytes();
		byte[] input =content.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(skey, "AES");
		// Only the algorithm is named, so mode and padding come from the provider's default, and
		// decryptAes must resolve the same transformation to read this output.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] byteRet = cipher.doFinal(input);
		return bytesToHex(byteRet);
	}
	
	/**
	 * decrypt content with AES
	 * @param content
	 * @return String
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static String decryptAes(String content) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		byte[] skey = SECRET_KEY.getBytes();
		// Odd-length input loses its last character, and a non-hex pair throws
		// NumberFormatException before the cipher is used.
		byte[] input = hexToBytes(content);
		SecretKeySpec skeySpec = new SecretKeySpec(skey, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		// Ciphertext whose length or padding does not fit the cipher makes doFinal throw
		// IllegalBlockSizeException or BadPaddingException.
		byte[] result = cipher.doFinal(input);
		
		return new String(result);
	}
	
	private static byte[] generateKey(byte[] seed) throws NoSuchAlgorithmException {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.setSeed(seed);
		// Seeds a SHA1PRNG generator with the given bytes and draws a 128-bit AES key from it,
		// returning the raw key bytes.
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		return skey.getEncoded();
	}

	private static byte[] encryptBytes(byte[] key, byte[] input)
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");

		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] result = cipher.doFinal(input);

		return result;
	}
	
	
	/**
	 * decrypt bytes
	 * @param key
	 * @param input
	 * @return byte
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	private static byte[] decryptBytes(byte[] key, byte[] input)
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");

		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] result = cipher.doFinal(input);

		return result;
	}
	
	private static String stringToHex(String str) {
		return bytesToHex(str.getBytes());
	}
	
	private static String hexToString(String hex) {
		return new String(hexToBytes(hex));
	}
	
	private static byte[] hexToBytes(String strhex) {
		int l = strhex.length() / 2;
		byte[] rebytes = new byte[l];
		
		for (int i = 0; i < l; i++) {
			// Each pair parses as 0..255 and byteValue keeps the low 8 bits, so "FF" becomes -1;
			// lowercase digits parse as well.
			rebytes[i] = Integer.valueOf(strhex.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return rebytes;
	}
	
	private static String bytesToHex(byte[] btarr) {
		// A null array yields the empty string instead of an exception.
		if (btarr == null) {
			return "";
		}
		StringBuffer strhex = new StringBuffer(2 * btarr.length);
		
		for (int i = 0; i < btarr.length; i++) {
			byte b = btarr[i];
			// >> binds tighter than &, so the high digit is (b >> 4) & 0x0F; for b = -1 the
			// sign-extended shift gives -1, masked to 15, and both digits are 'F'.
			strhex.append(HEX_CHARS.charAt(b >> 4 & 0x0F)).append(HEX_CHARS.charAt(b & 0x0F));
		}
		return strhex.toString();
	}
	
	private static void appendHexByte(StringBuffer strbuf, byte b) {
		strbuf.append(HEX_CHARS.charAt(b >> 4 & 0x0F)).append(HEX_CHARS.charAt(b & 0x0F));
	}
}
