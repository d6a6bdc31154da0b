/*
 * Serializes objects to JSON through one shared Jackson ObjectMapper; the Map overload simply
 * delegates to the Object one.
 */
package com.tortarix.lbs.framework.utils;

import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON转换公用类
 */
public class JsonUtil {

	/**
	 * An ObjectMapper that is not reconfigured can be shared across threads for writing, so one
	 * static instance serves every caller.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	private JsonUtil() {
	}

	public static String getJsonStringFromObject(Object obj) {
		try {
			return mapper.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			// Jackson's checked exception is rethrown unchecked, keeping its original message and
			// cause.
			throw new IllegalArgumentException("对象转换为json错误," + e.getOriginalMessage(), e);
		}
	}

	public static String getJsonStringFromMap(Map<String, Object> map) {
		return getJsonStringFromObject(map);
	}
}
