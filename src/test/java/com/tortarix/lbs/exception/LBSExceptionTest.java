/*
 * Checks that each LBSException constructor sets the error code it is given, and checks the text
 * that toStacksString builds from a chain of exceptions. That text is a header that names the top
 * message, then its frames, then one "Caused by" line for each nested cause.
 */
package com.tortarix.lbs.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LBSExceptionTest {

	@Test
	public void codesComeFromTheConstructorsOrStayZero() {
		// The constructor that takes only a message leaves the code at 0.
		assertEquals(0, new LBSException("m").getCode());
		assertEquals(-3, new LBSException(-3).getCode());
		LBSException e = new LBSException(-4, "bad", new IllegalStateException("inner"));
		assertEquals(-4, e.getCode());
		assertEquals("bad", e.getMessage());
		assertEquals("inner", e.getCause().getMessage());
	}

	@Test
	public void toStacksStringListsFramesAndEveryCause() {
		Exception root = new IllegalStateException("root");
		// The chain runs top, then mid (an LBSException), then root, so the text must hold two
		// "Caused by" lines.
		String text = LBSException.toStacksString(new Exception("top", new LBSException("mid", root)));
		assertTrue(text.startsWith("以下是异常（top）的堆栈信息：\r\n     at "));
		assertTrue(text.contains("Caused by: " + LBSException.class.getName() + ": mid"));
		assertTrue(text.contains("Caused by: java.lang.IllegalStateException: root"));
		assertTrue(text.contains("LBSExceptionTest.toStacksStringListsFramesAndEveryCause"));
		// main is only called to show that it finishes without throwing; nothing about its output
		// is asserted.
		LBSException.main(new String[0]);
	}
}
