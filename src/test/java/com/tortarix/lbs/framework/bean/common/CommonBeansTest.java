/*
 * Exercises the common value beans. For TreeObject: round trips through the text form of each
 * type, map and array children, and a toString that depends on the debug flag. For BlurObject: its
 * lenient conversions. For Rows, Row and Cell: the grid XML they produce. Framework.Debug and
 * TreeObject.ThreadSafe are static switches that the tests flip, so each is set back after use.
 */
package com.tortarix.lbs.framework.bean.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tortarix.lbs.framework.Framework;
import com.tortarix.lbs.framework.utils.Base64Codec;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class CommonBeansTest {

	@After
	public void restoreDebug() {
		// Debug is static and shared by every test in the JVM. treeObjectMapChildrenAndToString
		// turns it off, so it is restored after each test.
		Framework.Debug = true;
	}

	@Test
	public void treeObjectValuesRoundTripThroughTheirTextForm() {
		byte[] bytes = { 0, 1, -2, 127 };
		String text = new String(Base64Codec.encode(bytes));
		// BYTES_TYPE text is Base64; it decodes to the byte array, and cvString encodes it back to
		// the same text.
		TreeObject t = new TreeObject(TreeObject.BYTES_TYPE, text);
		assertArrayEquals(bytes, (byte[]) t.getObj());
		assertEquals(text, t.cvString());

		String one = new String(Base64Codec.encode(new byte[] { 5 }));
		TreeObject b = new TreeObject(TreeObject.BYTE_TYPE, one);
		assertEquals((byte) 5, b.getObj());
		assertEquals(one, b.stringValue());
		// Empty text for a byte gives -128 rather than an error. In the same way, the unparsable
		// "x1" for INTEGER_TYPE gives Integer.MIN_VALUE below.
		assertEquals((byte) -128, new TreeObject(TreeObject.BYTE_TYPE, "").getObj());

		String mix = "中文 <a&b>";
		TreeObject m = new TreeObject(TreeObject.MIX_STRING_TYPE, Base64Codec.encode(mix));
		assertEquals(mix, m.toMixString());
		assertEquals(Base64Codec.encode(mix), m.cvString());
		// cvMixString encodes once more, so it holds the Base64 of the Base64 form.
		assertEquals(Base64Codec.encode(Base64Codec.encode(mix)), m.cvMixString());

		assertEquals(Integer.MIN_VALUE, new TreeObject(TreeObject.INTEGER_TYPE, "x1").getObj());
		assertEquals(Boolean.TRUE, new TreeObject(TreeObject.BOOLEAN_TYPE, "TRUE").getObj());
		assertEquals('x', new TreeObject(TreeObject.CHAR_TYPE, "xyz").getObj());
	}

	@Test
	public void treeObjectMapChildrenAndToString() {
		TreeObject root = new TreeObject();
		root.put("name", new TreeObject("lbs"));
		assertTrue(root.has("name"));
		assertEquals("lbs", root.get("name").asString());
		try {
			// A blank key is refused with a NullPointerException instead of being stored.
			root.put(" ", new TreeObject("x"));
			throw new AssertionError("blank key accepted");
		} catch (NullPointerException expected) {
		}
		TreeObject value = new TreeObject(12);
		assertTrue(value.toString(), value.toString().contains("\"obj\":12"));
		Framework.Debug = false;
		// With Debug off, toString falls back to Object's class@hash form instead of JSON.
		assertTrue(value.toString().startsWith(TreeObject.class.getName() + "@"));
		TreeObject.main(new String[0]);

		Map<String, String> numbers = new HashMap<String, String>();
		numbers.put("speed", "80");
		// putAll converts each string value using the given type, so speed is stored as the
		// integer 80.
		root.putAll(TreeObject.INTEGER_TYPE, numbers);
		assertEquals(80, root.getInt("speed"));
	}

	@Test
	public void threadSafeArrayKeepsEveryChildAddedAtOnce() throws Exception {
		// ThreadSafe is static, so it is switched on only around the concurrent adds.
		TreeObject.ThreadSafe = true;
		final TreeObject list = new TreeObject();
		Thread[] adders = new Thread[4];
		for (int t = 0; t < adders.length; t++) {
			adders[t] = new Thread() {
				public void run() {
					for (int i = 0; i < 20000; i++) {
						list.add(new TreeObject(i));
					}
				}
			};
			adders[t].start();
		}
		for (Thread adder : adders) {
			adder.join();
		}
		TreeObject.ThreadSafe = false;
		// 4 threads each add 20000 children, so all 80000 are present only if no add was lost.
		assertEquals(80000, list.array().size());
	}

	@Test
	public void blurObjectConversions() {
		// asInt truncates toward zero, so 3.9 gives 3 and -2.7 gives -2. 1e10 is clamped to
		// Integer.MAX_VALUE, and non-numeric text and booleans give 0.
		assertEquals(3, new BlurObject(3.9d).asInt());
		assertEquals(-2, new BlurObject("-2.7").asInt());
		assertEquals(Integer.MAX_VALUE, new BlurObject("1e10").asInt());
		assertEquals(0, new BlurObject("abc").asInt());
		assertEquals(0, new BlurObject(true).asInt());
		// The long passes through a double: 9007199254740993 is above 2^53 and comes back as
		// 9007199254740992.
		assertEquals(9007199254740992L, new BlurObject("9007199254740993").asLong());
		assertEquals(2.5f, new BlurObject("2.5").asFloat(), 0f);
		assertEquals("7", new BlurObject(7L).asString());
		BlurObject empty = new BlurObject((Object) null);
		assertNull(empty.asString());
		assertEquals("", empty.toString());
		assertNull(empty.getObjectClass());

		Map<Object, Object> map = new HashMap<Object, Object>();
		// The Map-typed constructor keeps the map, so asMap returns that same instance. The same
		// map passed as a plain Object is not treated as a map.
		assertSame(map, new BlurObject(map).asMap());
		assertNull(new BlurObject((Object) map).asMap());
		BlurObject inner = new BlurObject(42);
		// A BlurObject that holds another BlurObject hands back the inner one and converts through
		// it.
		assertSame(inner, new BlurObject(inner).asBlurObject());
		assertEquals(42, new BlurObject(inner).asInt());
		assertEquals(BlurObject.OBJECT, new BlurObject(Arrays.asList(1)).asBlurObject().getType());
		assertNull(new BlurObject("s").asObject(Integer.class));
		assertEquals(new BlurObject("s"), new BlurObject("s"));
	}

	@Test
	public void rowsWritesTheGridWithoutDeclaration() {
		Row r1 = new Row();
		r1.setId("r1");
		Cell a = new Cell();
		a.setName("name");
		a.setElemntValue("甲");
		Cell b = new Cell();
		b.setName("speed");
		b.setElemntValue("60");
		r1.setCell(Arrays.asList(a, b));
		Row r2 = new Row();
		r2.setId("r2");
		r2.setCell(Arrays.asList(b));
		Rows rows = new Rows();
		rows.setPage(2);
		rows.setTotal(11);
		rows.setIsonline(3);
		rows.setIsnotonline(8);
		rows.setRow(Arrays.asList(r1, r2));
		// toXml writes no XML declaration, and each cell contributes only its value, not its name.
		assertEquals("<rows><page>2</page><total>11</total><isonline>3</isonline><isnotonline>8</isnotonline>"
				+ "<row id=\"r1\"><cell>甲</cell><cell>60</cell></row><row id=\"r2\"><cell>60</cell></row></rows>",
				rows.toXml());
	}
}
