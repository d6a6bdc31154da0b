package com.tortarix.lbs.framework.utils;

import com.tortarix.lbs.framework.log.CommonLogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

/**
 * Static digest helpers only; the private constructor prevents instances.
 */
public class MD5 {
	protected static Logger log = CommonLogFactory.getLog();

	private MD5() {

	}

	/**
	 * Returns the hex digest of the whole file, or "" if the file is missing or reading fails. The
	 * file is read into one array of file.length() bytes.
	 */
	public static String encodeFile(String fileAbsolutePath) {
		String resultString = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			File file = new File(fileAbsolutePath);
			if (file.exists()) {
				FileInputStream in = new FileInputStream(file);
				try {
					byte[] fileBytes = new byte[(int) file.length()];
					in.read(fileBytes);
					resultString = ByteHelper.bytes2HexString(md.digest(fileBytes));
				} finally {
					in.close();
				}
			}
		} catch (NoSuchAlgorithmException e) {
			log.error("没有此算法错误,msg=" + e.getLocalizedMessage());
		} catch (FileNotFoundException e) {
			log.error("文件不存在错误,msg=" + e.getLocalizedMessage());
		} catch (IOException e) {
			log.error("输出流错误,msg=" + e.getLocalizedMessage());
		}
		return resultString;
	}

	public static byte[] encodeToBytes(String origin) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII text can hash differently
			// under another default. A null origin fails here and yields null.
			return md.digest(origin.getBytes());
		} catch (Exception ex) {
			log.error("无法获得MD5实例");
			return null;
		}
	}

	/**
	 * This method performs the MD5 on the specified string.
	 * 
	 * @param origin origin
	 * @return hex string of the md5 digest, or an empty string on failure
	 */
	public static String encode(String origin) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return ByteHelper.bytes2HexString(md.digest(origin
					.getBytes()));
		} catch (Exception ex) {
			log.error("无法获得MD5实例");
			return "";
		}
	}

	/**
	 * This method computes the digest of the specified byte array with the
	 * named algorithm.
	 * 
	 * @param origin origin
	 * @param encName algorithm name
	 * @return the digest value, or an empty array if the algorithm is unavailable
	 */
	public static byte[] encode(byte[] origin, String encName) {
		try {
			// Any algorithm name is accepted, not only MD5. Any failure gives an empty array.
			MessageDigest md = MessageDigest.getInstance(encName);
			return md.digest(origin);
		} catch (Exception ex) {
			System.out.println("无法获得MD5实例");
			return new byte[0];
		}
	}

	public static String encrypt(String strSrc, String encName) {
		MessageDigest md = null;
		String strDes = null;

		byte[] bt = strSrc.getBytes();
		try {
			// A null or empty name falls back to MD5. Lookup ignores case, so "md5" and "sha-1"
			// work. An unknown algorithm returns null, and a null strSrc throws before the try.
			if (encName == null || encName.equals("")) {
				encName = "MD5";
			}
			md = MessageDigest.getInstance(encName);
			md.update(bt);
			strDes = ByteHelper.bytes2HexString(md.digest()); // to HexString
		} catch (NoSuchAlgorithmException e) {
			System.out.println("Invalid algorithm.");
			return null;
		}
		return strDes;
	}

	public static void main(String[] args) {
		String strSrc = "可以加密汉字.Oh,and english";

		String ret = MD5.encrypt(strSrc, "sha-1");
		System.out.println("Use  MD5:" + MD5.encrypt(strSrc, "md5"));
		System.out.println("Use  SHA-1:" + ret);
		System.out.println("Use SHA-256:" + MD5.encrypt(strSrc, "SHA-256"));

	}

}
