/*
 * Gives each mapped statement a method of the same name, which passes the params map to a
 * BusinessDAOImpl helper chosen by the shape of the result: a list of business beans, a list of
 * maps, a count, one bean, or the map a write returns. In every method the statement id is the
 * method's own name, so a caller can pick a statement by name alone.
 */
package com.tortarix.lbs.framework.dao.impl;

import com.tortarix.lbs.bean.dbmodel.ETBase;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * The test application's DAO: one method per mapped statement, as the callDAOTo* helpers call them.
 */
public class VehicleDAO extends BusinessDAOImpl {

	public List<ETBase> queryVehicles(Map<String, Object> params) throws SQLException {
		return queryBusinessList("queryVehicles", params);
	}

	public List<Map<String, Object>> queryVehicleMaps(Map<String, Object> params) throws SQLException {
		// Unlike queryVehicles, this returns each row as a column map rather than a bean.
		return queryList("queryVehicleMaps", params);
	}

	public Long countVehicles(Map<String, Object> params) throws SQLException {
		return queryBusinessCount("countVehicles", params);
	}

	public ETBase getVehicle(Map<String, Object> params) throws SQLException {
		return queryBusiness("getVehicle", params);
	}

	public Map<String, Object> addVehicle(Map<String, Object> params) throws SQLException {
		return addBusiness("addVehicle", params);
	}

	public Map<String, Object> modifyVehicle(Map<String, Object> params) throws SQLException {
		return modifyBusiness("modifyVehicle", params);
	}

	public Map<String, Object> deleteVehicle(Map<String, Object> params) throws SQLException {
		return deleteBusiness("deleteVehicle", params);
	}
}
