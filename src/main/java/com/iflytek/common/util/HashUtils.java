/*
 * Hashes strings to a 32-character lower-case hex MD5 text.
 */
package com.iflytek.common.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {

	/** Lower-case hex MD5 of the UTF-8 bytes; safe as a file name. */
	public static String hash(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Each byte gives two hex digits, high nibble first; masking with 0xf drops the
				// sign bits that the shift keeps for negative bytes.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5, so this is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
