package com.norvetor.veldezo.image;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File name of a URL in the disk cache: the MD5 of the URL in hex.
 */
final class UrlHasher {

	private UrlHasher() {
	}

	static String hash(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking gives 0..255, so each byte becomes two hex digits; 16 bytes make 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback name is the decimal hashCode, which may start with '-'.
			return String.valueOf(url.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return String.valueOf(url.hashCode());
		}
	}
}
