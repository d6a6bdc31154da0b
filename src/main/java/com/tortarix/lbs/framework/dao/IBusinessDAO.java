/*
 * Declares a data-access contract addressed by a business name, offering counts, single-record and
 * list queries, and add, delete and modify operations. Most operations come in two overloads, one
 * taking a parameter map and one taking an ETBase bean. Write operations return a result map
 * rather than a row count, and most methods may raise SQLException or Spring's
 * DataAccessException.
 */
package com.tortarix.lbs.framework.dao;

import com.tortarix.lbs.bean.dbmodel.ETBase;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

public interface IBusinessDAO {
	
	public Long queryBusinessCount(String businessName,
			Map<String, Object> params) throws SQLException ;
	
	/**
	 * Takes only the business name, with no parameter map or bean, and leaves the element type of
	 * the list to the caller through T.
	 */
	public <T> List<T> queryList(String businessName) throws SQLException ;
	
	public List<ETBase> queryBusinessList(String businessName,
			Map<String, Object> params) throws SQLException ;
	
	public Long queryBusinessCount(String businessName, ETBase bean)
			throws SQLException, DataAccessException ;
	
	public List<ETBase> queryBusinessList(String businessName, ETBase bean)
			throws SQLException, DataAccessException  ;
	
	public Map<String, Object> addBusiness(String businessName,
			Map<String, Object> params) throws SQLException,
			DataAccessException ;
	
	/**
	 * Batch form of add: takes a list of parameter maps under one business name and returns one
	 * result map for the whole list.
	 */
	public Map<String, Object> addBussinessList(String businessName,List<Map<String,Object>> array) throws SQLException,
	DataAccessException ;
	
	public Map<String, Object> deleteBusiness(String businessName,
			Map<String, Object> params) throws SQLException,
			DataAccessException ;
	
	public Map<String, Object> modifyBusiness(String businessName,
			Map<String, Object> params) throws SQLException,
			DataAccessException ;
	
	public Map<String, Object> addBusiness(String businessName, ETBase bean)
			throws SQLException, DataAccessException ;
	
	public Map<String, Object> deleteBusiness(String businessName, ETBase bean)
			throws SQLException, DataAccessException ;
	
	public Map<String, Object> modifyBusiness(String businessName, ETBase bean)
			throws SQLException, DataAccessException ;
	
	public ETBase queryBusiness(String businessName, Map<String, Object> params)
			throws SQLException, DataAccessException ;
	
	public <T> List<T> queryList(String businessName,
			Map<String, Object> params) throws SQLException,
			DataAccessException ;
	
	public <T> List<T> queryList(String businessName, ETBase bean)
			throws SQLException, DataAccessException ;

	
	
}
