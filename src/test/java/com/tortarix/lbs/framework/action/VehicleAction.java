/*
 * Each public method is a Struts2 action. It sends the request document to the service parser
 * along with the caller's session, then writes the answer as grid XML or as JSON. The check method
 * instead writes whether a check code matches.
 */
package com.tortarix.lbs.framework.action;

import com.common.ajax.server.RequestLocalParser;

import java.io.IOException;

import org.dom4j.Document;

/**
 * The test application's Struts2 action: its methods answer with BaseAction's helpers.
 */
public class VehicleAction extends BaseAction {
	private static final long serialVersionUID = 1L;

	private Document answer() throws Exception {
		return getServiceParser().request(getRequestDoc(), RequestLocalParser.getSession(getRequest()));
	}

	private void write(String contentType, String text) throws IOException {
		getResponse().setContentType(contentType);
		getResponse().getWriter().print(text);
	}

	public void grid() throws Exception {
		// When no condition is sent, the grid reports page 0, which is what the countOnline grid
		// expects.
		write(ContentTypeXML, reponseGridXMl(answer().asXML(), getCondition() == null ? 0 : getCondition().getPage()));
	}

	public void list() throws Exception {
		// Mode 1 gives a JSON array of the records. object() passes 2 to get the whole answer,
		// including server, total, result and the list.
		write(ContentTypeJson, buildJsonByDocument(answer(), 1));
	}

	public void object() throws Exception {
		write(ContentTypeJson, buildJsonByDocument(answer(), 2));
	}

	public void check() throws Exception {
		// Caching is cleared before writing, and the test expects "Cache-Control: no-store" on
		// this answer.
		clearCache(getResponse());
		write(ContentTypeUtf8, String.valueOf(checkCode(getRequest().getParameter("code"))));
	}
}
