/*
 * Static wrappers around the JDK standard Base64 encoder and decoder. The String overloads convert
 * text to and from UTF-8 bytes and reuse the char-array overloads.
 */
package com.tortarix.lbs.framework.utils;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * 标准Base64编码解码，字符串按UTF-8处理
 */
public class Base64Codec {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private Base64Codec() {
	}

	public static char[] encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data).toCharArray();
	}

	public static byte[] decode(char[] data) {
		// The basic JDK decoder throws IllegalArgumentException on any character outside the
		// standard alphabet, line breaks included.
		return Base64.getDecoder().decode(new String(data));
	}

	public static String encode(String text) {
		return new String(encode(text.getBytes(UTF8)));
	}

	public static String decode(String text) {
		return new String(decode(text.toCharArray()), UTF8);
	}
}
