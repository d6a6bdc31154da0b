/*
 * Immutable wrapper for one received text line; toString returns that line unchanged, including
 * null.
 */
package com.tortarix.lbs.framework.services.mina;

/**
 * 客户端收到的一行信息
 */
public class Message {
	private final String line;

	public Message(String line) {
		this.line = line;
	}

	@Override
	public String toString() {
		return line;
	}
}
