/*
 * Formats byte arrays as lowercase hex, two digits per byte, with an optional separator placed
 * only between bytes.
 */
package com.tortarix.lbs.framework.utils;

/**
 * 字节处理公用类
 */
public class ByteHelper {

	private ByteHelper() {
	}

	/**
	 * 字节数组转小写十六进制字符串
	 */
	public static String bytes2HexString(byte[] bytes) {
		return bytes2HexString(bytes, "");
	}

	/**
	 * 字节数组转小写十六进制字符串，每个字节之间加分隔符
	 */
	public static String bytes2HexString(byte[] bytes, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			// Masking each nibble with 0xF removes the sign extension of negative bytes, so
			// (byte)-1 becomes "ff" and 0x0A becomes "0a".
			sb.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16)).append(Character.forDigit(bytes[i] & 0xF, 16));
		}
		return sb.toString();
	}
}
