package com.lanvilio.umspay.util;

import android.util.Base64;

/**
 * Base64 编解码，flags 同 android.util.Base64。
 */
public class Base64Class {

	public static byte[] decode(String str, int flags) {
		return Base64.decode(str, flags);
	}

	public static byte[] decode(byte[] input, int flags) {
		return Base64.decode(input, flags);
	}

	public static String encodeToString(byte[] input, int flags) {
		return Base64.encodeToString(input, flags);
	}
}
