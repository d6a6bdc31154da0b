/*
 * Stand-in for the carrier's SMS gateway client, which no package registry serves. It keeps only
 * the calls MessageServiceSMSImpl makes: initialize reads the gateway settings file, and sendSMS
 * appends each accepted message as one line to the outbox file those settings name.
 */
package com.royasoft.mas.api;

import com.royasoft.mas.api.model.SMSSubmitMessage;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;

public class SMSAgent {

	private static String outbox = null;

	/**
	 * @param path the gateway settings file; its "outbox" entry names the file messages go to
	 */
	public static synchronized void initialize(String path) {
		Properties settings = new Properties();
		try {
			InputStream in = new FileInputStream(path);
			try {
				settings.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read gateway settings " + path, e);
		}
		outbox = settings.getProperty("outbox");
		if (outbox == null || outbox.trim().length() == 0) {
			throw new IllegalStateException("gateway settings " + path + " name no outbox");
		}
	}

	public static synchronized void sendSMS(SMSSubmitMessage message) throws IOException {
		if (outbox == null) {
			throw new IllegalStateException("gateway not initialized");
		}
		if (message.getDestAddr() == null || message.getDestAddr().trim().length() == 0) {
			throw new IllegalArgumentException("message " + message.getId() + " has no destination");
		}
		Writer out = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
		try {
			out.write(message.getId() + "\t" + message.getDestAddr() + "\t" + message.getContent() + "\t"
					+ message.getApplicationId() + "\n");
		} finally {
			out.close();
		}
	}
}
