/*
 * Handles each request type with a public method of the same name. Each method takes the request's
 * data element, a response element to fill and the caller's session. Most handlers pass VehicleDAO
 * and statement names to a BaseXmlDaoService helper, which runs the statements with the first
 * child of data as parameters and writes the result into resData.
 */
package com.tortarix.lbs.framework.dao.impl;

import com.common.ajax.server.SessionMap;

import org.dom4j.Element;

/**
 * The test application's request handler: each method is a request type.
 */
public class VehicleService extends BaseXmlDaoService {

	/**
	 * The pair the list handlers use: first the records, then the count behind the total
	 * attribute.
	 */
	private static final String[] LIST = { "queryVehicles", "countVehicles" };
	private VehicleDAO dao;

	/** The request's model element: the first child of its data element. */
	private static Element model(Element data) {
		// Expects data to have at least one child element; an empty data element makes get(0)
		// throw.
		return (Element) data.elements().get(0);
	}

	public void setDao(VehicleDAO dao) {
		this.dao = dao;
	}

	@Override
	public Object SysOperatorLogin(Element data, Element resData, SessionMap session) {
		// Stores the model's username attribute as the session's user, and returns null.
		session.setAttribute("user", model(data).attributeValue("username"));
		return null;
	}

	public void listVehicles(Element data, Element resData, SessionMap session) throws Exception {
		callDAOToListXML(dao, LIST, null, model(data), resData);
	}

	public void listPlates(Element data, Element resData, SessionMap session) throws Exception {
		callDAOToListXML(dao, LIST, new String[] { "plate" }, model(data), resData);
	}

	public void countOnline(Element data, Element resData, SessionMap session) throws Exception {
		callDAOToListXML(dao, LIST, null, model(data), resData);
		// Fixed counts added after the list has been written; the grid shows them as isonline 2
		// and isnotonline 3.
		resData.addAttribute("isonline", "2");
		resData.addAttribute("isnotonline", "3");
	}

	public void listJson(Element data, Element resData, SessionMap session) throws Exception {
		callDAOToListBeanJson(dao, LIST, null, model(data), resData);
	}

	public void listMaps(Element data, Element resData, SessionMap session) throws Exception {
		callDAOToListMapXML(dao, new String[] { "queryVehicleMaps", "countVehicles" }, new String[] { "id", "plate" },
				model(data), resData);
	}

	public void listNamed(Element data, Element resData, SessionMap session) throws Exception {
		callDAOToListElementNameMapXML(dao, new String[] { "queryVehicleMaps" }, new String[] { "first", "other" },
				model(data), resData);
	}

	public void getVehicle(Element data, Element resData, SessionMap session) throws Exception {
		callDAOToBeanXML(dao, new String[] { "getVehicle" }, null, model(data), resData);
	}

	public void addVehicle(Element data, Element resData, SessionMap session) throws Exception {
		callDAOToMapXML(dao, new String[] { "addVehicle" }, null, model(data), resData);
	}

	public void modifyVehicle(Element data, Element resData, SessionMap session) throws Exception {
		callDAOToMapXML(dao, new String[] { "modifyVehicle" }, new String[] { "result", "msg" }, model(data), resData);
	}

	public void deleteVehicle(Element data, Element resData, SessionMap session) throws Exception {
		callDAOToMapXML(dao, new String[] { "deleteVehicle" }, null, model(data), resData);
	}

	public void fail(Element data, Element resData, SessionMap session) {
		// Throws on every call, whatever the input.
		throw new IllegalStateException("handler failed");
	}
}
