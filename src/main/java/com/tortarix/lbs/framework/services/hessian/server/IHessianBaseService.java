/*
 * Server contract for Hessian services: a session check, a reflective call by method name, and XML
 * requests given either as a string or as a dom4j Document.
 */
package com.tortarix.lbs.framework.services.hessian.server;

import org.dom4j.Document;

public interface IHessianBaseService 
{
	boolean validSession(String cookie);
	
	Object objectService(String name, Object[] objs) throws Exception;

	String xmlService(String cookie, String xmlDoc, int compress) throws Exception;
	
	Document docService(String cookie, Document xmlDoc, int compress) throws Exception;
}
