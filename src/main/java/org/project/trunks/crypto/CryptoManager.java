package org.project.trunks.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.project.trunks.connection.ApplicationProperties;

/**
 * Encryption and hashing of strings. The keys of the AES and DES modes come from the application
 * property ENCRYPTION_KEY.
 */
public class CryptoManager {

	private static final String MODE_AES = "AES";
	private static final String MODE_DES = "DES";
	private static final String MODE_MD5 = "MD5";
	private static final String MODE_PBKDF2 = "PBKDF2";

	private static final int PBKDF2_ITERATIONS = 10000;
	private static final int PBKDF2_SALT_LENGTH = 16;
	private static final int PBKDF2_KEY_LENGTH = 256;

	/**
	 * Encrypts or hashes the value according to the mode (e.g. custom object param
	 * SAVE_ENCRYPT_MODE of a PASSWORD field) : AES, DES, MD5 or PBKDF2.
	 */
	public static String encrypt(String mode, String value) throws Exception {
		if (MODE_AES.equalsIgnoreCase(mode))
			return encryptAES(value, ApplicationProperties.getProperty("ENCRYPTION_KEY"));
		if (MODE_DES.equalsIgnoreCase(mode))
			return encryptDES(value);
		if (MODE_MD5.equalsIgnoreCase(mode))
			return MD5Encoder.encode(value);
		if (MODE_PBKDF2.equalsIgnoreCase(mode))
			return hashPBKDF2(value);
		throw new Exception("CryptoManager.encrypt - unknown mode '" + mode + "'");
	}

	/**
	 * AES/ECB/PKCS5Padding of the UTF-8 bytes, Base64 encoded. The AES key is the first 16 bytes
	 * of the SHA-1 hash of the UTF-8 bytes of key.
	 */
	public static String encryptAES(String data, String key) throws Exception {
		return Base64.getEncoder().encodeToString(getAESCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Reverse of encryptAES.
	 */
	public static String decryptAES(String data, String key) throws Exception {
		return new String(getAESCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
	}

	private static Cipher getAESCipher(int mode, String key) throws Exception {
		byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
		return cipher;
	}

	/**
	 * DES of the UTF-8 bytes with the key built from the property ENCRYPTION_KEY, Base64 encoded :
	 * the same values as the app sends (LoginActivity.getEncryptedPwd).
	 */
	public static String encryptDES(String value) throws Exception {
		DESKeySpec keySpec = new DESKeySpec(ApplicationProperties.getProperty("ENCRYPTION_KEY").getBytes("UTF8"));
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);

		// Cipher is not thread safe
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return new String(Base64.getEncoder().encode(cipher.doFinal(value.getBytes("UTF8"))));
	}

	/**
	 * PBKDF2WithHmacSHA256 hash with a random salt, written "iterations:salt:hash" (salt and hash
	 * in lower-case hexadecimal), so that a check can hash a candidate again with the same salt and
	 * iteration count.
	 */
	private static String hashPBKDF2(String value) throws Exception {
		byte[] salt = new byte[PBKDF2_SALT_LENGTH];
		new SecureRandom().nextBytes(salt);
		PBEKeySpec spec = new PBEKeySpec(value.toCharArray(), salt, PBKDF2_ITERATIONS, PBKDF2_KEY_LENGTH);
		byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		return PBKDF2_ITERATIONS + ":" + MD5Encoder.toHex(salt) + ":" + MD5Encoder.toHex(hash);
	}
}
