package com.norvetor.veldezo.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Encodes a request's query ("k=v&k=v") into the single parameter p: Base64 of its UTF-8 bytes, no line breaks.
 */
public class ParamEncoder {

	private ParamEncoder() {
	}

	public static String encode(String query) {
		try {
			return Base64.encodeToString(query.getBytes("utf-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
