/*
 * Round-trips objects through standard Java serialization in memory: serialize writes an object to
 * a byte array, and unserialize reads one back.
 */
package com.tortarix.lbs.framework.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象序列化公用类
 */
public class ObjectSizeUtils {

	private ObjectSizeUtils() {
	}

	public static byte[] serialize(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		// Closing flushes the object stream's buffered data into bos; calling toByteArray before
		// this could return incomplete bytes.
		oos.close();
		return bos.toByteArray();
	}

	/**
	 * bytes为null(缓存中没有)时返回null
	 */
	public static Object unserialize(byte[] bytes) throws IOException, ClassNotFoundException {
		if (bytes == null) {
			return null;
		}
		// The ObjectInputStream constructor already reads the stream header, so an empty or
		// corrupt array throws here, before readObject is reached.
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}
}
