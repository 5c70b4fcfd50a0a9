package org.project.trunks.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hash of a string (UTF-8 bytes), written as 32 lower-case hexadecimal characters.
 */
public class MD5Encoder {

	public static String encode(String value) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(value.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// every Java platform provides MD5
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Two lower-case hexadecimal characters per byte, e.g. {0x0A, 0xFF} gives "0aff".
	 */
	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
