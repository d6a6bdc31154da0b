/*
 * Static string helpers for blank checks, null defaults, joining, splitting and case-insensitive
 * lookup. Each helper accepts a null main argument and returns a fixed fallback instead of
 * throwing.
 */
package com.tortarix.lbs.framework.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串公用方法集合类
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * 判断字符串是否为null或只含空白
	 */
	public static boolean isNullOrBlank(String value) {
		// trim only removes characters up to U+0020, so control characters count as blank but
		// other Unicode spaces do not.
		return value == null || value.trim().length() == 0;
	}

	/**
	 * 为null时返回默认值
	 */
	public static String null2default(String value, String def) {
		return value == null ? def : value;
	}

	/**
	 * 用分隔符连接数组
	 */
	public static String joinArrays(String[] parts, String separator) {
		if (parts == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			// A null array element is appended as the text "null".
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	/**
	 * 按分隔符拆分字符串，丢弃空项，trim为true时去掉每项两端的空白
	 */
	public static String[] splitToArray(String text, String separator, boolean trim) {
		List<String> list = new ArrayList<String>();
		if (text != null) {
			int start = 0;
			// Using <= lets the loop also take the piece after a trailing separator; that piece is
			// empty and gets dropped. Example: "a,,b," split on "," goes through pieces "a", "",
			// "b", "" and yields [a, b].
			while (start <= text.length()) {
				int end = text.indexOf(separator, start);
				if (end < 0) {
					end = text.length();
				}
				String part = text.substring(start, end);
				if (trim) {
					part = part.trim();
				}
				if (part.length() > 0) {
					list.add(part);
				}
				start = end + separator.length();
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * key是否在names中(不区分大小写)
	 */
	public static boolean findAttributes(String key, String[] names) {
		if (key == null || names == null) {
			return false;
		}
		for (String name : names) {
			// equalsIgnoreCase returns false for a null name, so null entries in names are simply
			// skipped.
			if (key.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
}
