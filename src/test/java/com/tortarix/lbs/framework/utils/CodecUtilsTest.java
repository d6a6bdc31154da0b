/*
 * Checks the codec, digest, hex, serialization, time and geography helpers against fixed expected
 * values, together with their fallbacks for unknown algorithms, missing files and null input.
 * PlaceUtils.main is run in a separate process, with its output kept in a file under the
 * TemporaryFolder rule.
 */
package com.tortarix.lbs.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortarix.lbs.framework.bean.common.Point;
import com.tortarix.lbs.testing.MainProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Base64Codec, GZipUtil, MD5, ByteHelper, ObjectSizeUtils, TimeTools and PlaceUtils.
 */
public class CodecUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void base64IsStandardAndRoundTripsUtf8() {
		// Standard Base64 turns "Man" into "TWFu"; the String overload encodes the UTF-8 bytes, so
		// Chinese text round trips.
		assertEquals("TWFu", new String(Base64Codec.encode("Man".getBytes())));
		assertArrayEquals("Man".getBytes(), Base64Codec.decode("TWFu".toCharArray()));
		assertEquals("5Lit5paH", Base64Codec.encode("中文"));
		assertEquals("中文", Base64Codec.decode("5Lit5paH"));
	}

	@Test
	public void gzipRoundTripsWithAndWithoutBase64() throws Exception {
		String text = "<response server=\"s\"><data result=\"0\" msg=\"执行成功\"/></response>";
		String packed = GZipUtil.compress(text, 1);
		// Mode 1 output contains only Base64 characters and decompresses back to the same text;
		// mode 2 round trips as well.
		assertTrue(packed.matches("[A-Za-z0-9+/=]+"));
		assertEquals(text, GZipUtil.decompress(packed, 1));
		assertEquals(text, GZipUtil.decompress(GZipUtil.compress(text, 2), 2));
		byte[] data = "我是中国china".getBytes("UTF-8");
		assertArrayEquals(data, GZipUtil.gzipDeCompress(GZipUtil.gzipCompress(data)));
		GZipUtil.main(new String[0]);
	}

	@Test
	public void digestsAndHex() {
		// The well-known MD5 and SHA-1 digests of "abc" as lowercase hex; a null algorithm falls
		// back to MD5.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.encode("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", MD5.encrypt("abc", "sha-1"));
		assertEquals(MD5.encode("abc"), MD5.encrypt("abc", null));
		// An unknown algorithm gives null from the String overload and an empty array from the
		// byte overload, and a missing file gives an empty string.
		assertNull(MD5.encrypt("abc", "no-such"));
		assertEquals(0, MD5.encode("abc".getBytes(), "no-such").length);
		assertEquals("", MD5.encodeFile("/no/such/file"));
		// Each byte becomes two lowercase hex digits, -1 giving "ff", with the separator placed
		// only between bytes.
		assertEquals("00,7f,ff", ByteHelper.bytes2HexString(new byte[] { 0, 127, -1 }, ","));
		assertEquals("0a10", ByteHelper.bytes2HexString(new byte[] { 10, 16 }));
		MD5.main(new String[0]);
	}

	@Test
	public void serializeRoundTripsAndAMissIsNull() throws Exception {
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("a", "张三"));
		assertEquals(list, ObjectSizeUtils.unserialize(ObjectSizeUtils.serialize(list)));
		// A null input returns null rather than throwing.
		assertNull(ObjectSizeUtils.unserialize(null));
	}

	@Test
	public void truncatTimeGivesLocalMidnight() {
		Calendar cal = Calendar.getInstance();
		cal.set(2026, Calendar.MARCH, 5, 17, 42, 9);
		long midnight = TimeTools.truncatTimeFromDate(cal.getTimeInMillis());
		cal.setTimeInMillis(midnight);
		assertEquals(5, cal.get(Calendar.DAY_OF_MONTH));
		// The sum is zero only if hour, minute, second and millisecond are all zero, while the day
		// of the month is unchanged.
		assertEquals(0, cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND)
				+ cal.get(Calendar.MILLISECOND));
	}

	@Test
	public void placeDistanceAndChinaGridShift() throws Exception {
		long d = PlaceUtils.DistanceInGreatCircle(116.391336, 39.907284, 121.473701, 31.230416);
		// The distance must fall between 1,060,000 and 1,075,000, and identical points must give
		// 0.
		assertTrue(String.valueOf(d), d > 1060000 && d < 1075000);
		assertEquals(0, PlaceUtils.DistanceInGreatCircle(9.5, 0.35, 9.5, 0.35));
		Point p = PlaceUtils.encryPoint(116.391336, 39.907284);
		double dLon = p.getLongitude() - 116.391336;
		double dLat = p.getLatitude() - 39.907284;
		// The shifted point moves east by between 0.005 and 0.007 and north by between 0.0008 and
		// 0.002.
		assertTrue(String.valueOf(dLon), dLon > 0.005 && dLon < 0.007);
		assertTrue(String.valueOf(dLat), dLat > 0.0008 && dLat < 0.002);

		MainProcess main = new MainProcess(PlaceUtils.class, tmp.newFile("place.log"));
		// PlaceUtils.main must exit with 0 and print the same shifted point that encryPoint
		// returned.
		assertEquals(0, main.process.waitFor());
		assertTrue(main.output(), main.output().contains("get  point lon:" + p.getLongitude() + ",lat:" + p.getLatitude()));
	}
}
