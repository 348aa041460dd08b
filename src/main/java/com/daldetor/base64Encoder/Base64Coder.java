/*
 * Stateless wrapper over android.util.Base64. encode returns a char array, and NO_WRAP keeps the
 * output on one line.
 */
package com.daldetor.base64Encoder;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648, no line breaks) of the keys the Encrypter stores.
 */
public class Base64Coder {

	public Base64Coder() {
	}

	public char[] encode(byte[] in) {
		return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
	}

	public byte[] decode(String s) {
		return Base64.decode(s, Base64.NO_WRAP);
	}
}
