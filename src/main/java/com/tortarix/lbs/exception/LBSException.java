/*
 * A checked exception with an int code, which stays 0 unless a code-taking constructor or setCode
 * sets it. It also offers static helpers that render a throwable's stack and its whole cause chain
 * as text. toStacksString writes a header with the top message, then appendExceptionCause adds
 * each frame and recurses into getCause for every nested cause.
 */
package com.tortarix.lbs.exception;

import com.tortarix.lbs.framework.log.CommonLogFactory;

import org.apache.log4j.Logger;

public class LBSException extends Exception {

	private static final long	serialVersionUID			= 1L;
	
	
	/**
	 * A static logger shared by all instances; only main uses it here.
	 */
	protected static Logger log = CommonLogFactory.getLog();

	private int	code						= 0;

	public LBSException() {
		
	}

	public LBSException(int code){
		setCode(code);
	}
	
	public LBSException(String message) {
		super(message);
	}
	
	public LBSException(int code, String message) {
		super(message);
		setCode(code);
	}

	public LBSException(Throwable cause) {
		super(cause);
	}

	public LBSException(int code, Throwable cause) {
		super(cause);
		setCode(code);
	}

	public LBSException(String message, Throwable cause) {
		super(message, cause);
	}

	public LBSException(int code, String message, Throwable cause) {
		super(message, cause);
		setCode(code);
	}
	
	
	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * 将异常的堆栈信息转成字符串
	 * 
	 * @param t
	 * @return
	 */
	public static String toStacksString(Throwable t) {
		StringBuilder sb = new StringBuilder();
		// t must not be null, because getMessage is called here before appendExceptionCause gets
		// to check for null.
		sb.append("以下是异常（" + t.getMessage() + "）的堆栈信息：\r\n");
		sb = appendExceptionCause(t, sb);
		return sb.toString();
	}

	/**
	 * 递归追加异常堆栈信息到StringBuilder中
	 * 
	 * @param cause
	 * @param sb
	 * @return
	 */
	private static StringBuilder appendExceptionCause(Throwable cause, StringBuilder sb) {
		if (cause == null)
			return sb;
		if (sb == null)
			sb = new StringBuilder();
		StackTraceElement[] steArr = cause.getStackTrace();
		int tracesSize = steArr.length;
		// Every frame is written in full at each level, with none of the "... n more" shortening
		// that printStackTrace uses.
		for (int i = 0; i < tracesSize; i++) {
			sb.append("     at ");
			StackTraceElement trace = steArr[i];
			sb.append(trace.toString() + "\r\n");
		}
		Throwable c = cause.getCause();
		if (c != null) {
			sb.append("\r\n");
			sb.append("Caused by: " + c);
			// The recursion depth equals the length of the cause chain; each level appends to the
			// same builder.
			appendExceptionCause(c, sb);
		}
		return sb;
	}
	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
	
	public static void main(String[] args){
		try {
			throw new LBSException("gase");
		} catch (LBSException e) {
			// Wrapping in an outer exception makes the output show the outer frames first, then
			// the LBSException as its cause.
			log.error("LBSException.main():" + toStacksString(new Exception("hh", e)));
		}
	}
}
