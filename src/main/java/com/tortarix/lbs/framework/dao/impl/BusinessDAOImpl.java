/*
 * Runs iBATIS mapped statements, each named by a statement id and fed either a Map or an ETBase as
 * parameter, through Spring's SqlMapClientDaoSupport. A SqlMapClient must be injected before any
 * call. Read methods call the SqlMapClient directly and let SQLException reach the caller. Insert,
 * delete and update go through the SqlMapClientTemplate, which reports database errors as
 * DataAccessException; they catch it and return a map with "result", "msg" and, on some paths,
 * "id". The list insert queues one statement per element in a single batch and wraps any failure
 * in SQLException.
 */
package com.tortarix.lbs.framework.dao.impl;

import com.tortarix.lbs.bean.dbmodel.ETBase;
import com.tortarix.lbs.framework.dao.IBusinessDAO;
import com.tortarix.lbs.framework.log.CommonLogFactory;
import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class BusinessDAOImpl extends SqlMapClientDaoSupport implements
		IBusinessDAO {

	/**
	 * Shared static logger from CommonLogFactory; here it only records failures from the write and
	 * batch methods.
	 */
	private Logger log = CommonLogFactory.getLog();

	@SuppressWarnings("unchecked")
	public Long queryBusinessCount (String sqlId, Map<String,Object> paramMap) throws SQLException {
		// The mapped statement must yield a Long, or the cast throws ClassCastException; a query
		// that returns no row gives null.
		Long total = (Long) this.getSqlMapClient().queryForObject(sqlId, paramMap);
    	return total;
	}
	
	@SuppressWarnings("unchecked")
	public List<ETBase> queryBusinessList (String sqlId, Map<String,Object> paramMap) throws SQLException {
		// The caller trusts that the statement's result map builds ETBase objects; the list's real
		// element type is not checked.
		List<ETBase> list = this.getSqlMapClient().queryForList(sqlId, paramMap);  
    	return list;
	}
	
	@SuppressWarnings("unchecked")
	public Long queryBusinessCount (String sqlId, ETBase e) throws SQLException {
		Long total = (Long) this.getSqlMapClient().queryForObject(sqlId, e);
    	return total;
	}
	
	@SuppressWarnings("unchecked")
	public List<ETBase> queryBusinessList (String sqlId, ETBase e) throws SQLException {
		List<ETBase> list = this.getSqlMapClient().queryForList(sqlId, e);  
    	return list;
	}
	
	@SuppressWarnings("unchecked")
	public Map<String,Object> addBusiness (String sqlId, Map<String,Object> paramMap) throws SQLException {
		Map<String,Object> map = new HashMap<String,Object>();
		try {
	    	// iBATIS insert returns the key produced by the statement's selectKey, or null when
	    	// the statement declares none.
	    	Long l = (Long) this.getSqlMapClientTemplate().insert(sqlId, paramMap);
	    	// A null key still counts as success, so "result" and "id" are both null; a key of 42
	    	// gives result 42 and id 42; a key of 0 gives result 0, a failure message and no "id".
	    	if(l==null || l!=null && l>=1){
	    		map.put("result",l);
	    		map.put("msg","添加成功!");
	    		map.put("id",l);
	    	}else {
	    		map.put("result", 0);
	    		map.put("msg","添加失败!");
	    	}
		}catch(org.springframework.dao.DataAccessException ex){
			map.put("result", 0);
    		map.put("msg","添加失败!");
    		map.put("id",-1);
			log.error("数据库访问异常sqlId="+sqlId+ex.getLocalizedMessage());
		}
		
    	return map;
	}
	
	@SuppressWarnings("unchecked")
	public Map<String,Object> addBusiness (String sqlId, ETBase e) throws SQLException {
		Map<String,Object> map = new HashMap<String,Object>();
		try {
	    	Long l = (Long) this.getSqlMapClientTemplate().insert(sqlId, e);
	    	// Same three outcomes as the Map version, written the other way round: null or a key
	    	// of 1 or more succeeds, and only a non-null key below 1 fails.
	    	if(l!=null && l<1){
	    		map.put("result", 0);
	    		map.put("msg","添加失败!");
	    	} else {
	    		map.put("result",l);
	    		map.put("msg","添加成功!");
	    		map.put("id",l);
	    	}
		}catch(org.springframework.dao.DataAccessException ex){
			map.put("result", 0);
    		map.put("msg","添加失败!");
    		map.put("id",-1);
			log.error("数据库访问异常sqlId="+sqlId+ex.getLocalizedMessage());
		}
		
    	return map;
	}
	
	@SuppressWarnings("unchecked")
	public Map<String,Object> deleteBusiness (String sqlId, Map<String,Object> paramMap) throws SQLException {
		Map<String,Object> map = new HashMap<String,Object>();
		try {
			// delete returns the number of rows affected, so "id" holds that count rather than a
			// key: 3 rows deleted gives result 3 and id 3, while 0 rows gives result 0 and no
			// "id".
			long l = this.getSqlMapClientTemplate().delete(sqlId, paramMap);
			if(l>=1){
				map.put("result", l);
				map.put("msg","删除成功!");
				map.put("id",l);
			} else {
	    		map.put("result", 0);
	    		map.put("msg","删除失败!");
	    	}

		}catch(org.springframework.dao.DataAccessException ex){
			map.put("result", 0);
    		map.put("msg","添加失败!");
    		map.put("id",-1);
			log.error("数据库访问异常sqlId="+sqlId+ex.getLocalizedMessage());
		}
	
    	return map;
	}
	
	@SuppressWarnings("unchecked")
	public Map<String,Object> deleteBusiness (String sqlId, ETBase e) throws SQLException {
		Map<String,Object> map = new HashMap<String,Object>();
		try {
			long l = this.getSqlMapClientTemplate().delete(sqlId, e);
			if(l>=1){
				map.put("result", l);
				map.put("msg","删除成功!");
				map.put("id",l);
			} else {
	    		map.put("result", 0);
	    		map.put("msg","删除失败!");
	    	}

		}catch(org.springframework.dao.DataAccessException ex){
			map.put("result", 0);
    		map.put("msg","添加失败!");
    		map.put("id",-1);
			log.error("数据库访问异常sqlId="+sqlId+ex.getLocalizedMessage());
		}
	
    	return map;
	}
	
	@SuppressWarnings("unchecked")	
	public Map<String,Object> modifyBusiness (String sqlId, Map<String,Object> paramMap) throws SQLException {
		Map<String,Object> map = new HashMap<String,Object>();
		try {
			// Like delete, "result" is the affected row count, but a successful update puts no
			// "id" in the map; only the exception path sets id -1.
			long l = this.getSqlMapClientTemplate().update(sqlId, paramMap);
			if(l>=1){
				map.put("result", l);
				map.put("msg","修改成功!");
			} else {
	    		map.put("result", 0);
	    		map.put("msg","修改失败!");
	    	}

		}catch(org.springframework.dao.DataAccessException ex){
			map.put("result", 0);
    		map.put("msg","添加失败!");
    		map.put("id",-1);
			log.error("数据库访问异常sqlId="+sqlId+ex.getLocalizedMessage());
		}
    	return map;
	}
		
	@SuppressWarnings("unchecked")	
	public Map<String,Object> modifyBusiness (String sqlId, ETBase e) throws SQLException {
		Map<String,Object> map = new HashMap<String,Object>();
		try {
			long l = this.getSqlMapClientTemplate().update(sqlId, e);
			if(l>=1){
				map.put("result", l);
				map.put("msg","修改成功!");
			} else {
	    		map.put("result", 0);
	    		map.put("msg","修改失败!");
	    	}

		}catch(org.springframework.dao.DataAccessException ex){
			map.put("result", 0);
    		map.put("msg","添加失败!");
    		map.put("id",-1);
			log.error("数据库访问异常sqlId="+sqlId+ex.getLocalizedMessage());
		}
    	return map;
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> queryList(String sqlId) throws SQLException {
		
		// The element type T is not checked; a wrong T fails only when the caller reads an
		// element.
		return this.getSqlMapClient().queryForList(sqlId);
	}

	public ETBase queryBusiness(String sqlId, Map<String, Object> paramMap)
			throws SQLException {
		
		// Throws ClassCastException if the statement maps to something other than ETBase, and
		// returns null when no row matches.
		return (ETBase) this.getSqlMapClient().queryForObject(sqlId, paramMap);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> queryList(String sqlId, Map<String, Object> paramMap)
			throws SQLException {
		
		return this.getSqlMapClient().queryForList(sqlId, paramMap);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> queryList(String sqlId, ETBase e)
			throws SQLException {
		
		return this.getSqlMapClient().queryForList(sqlId, e);
	}

	@SuppressWarnings("unchecked")
	public Map<String,Object> addBussinessList(String sqlId, List<Map<String, Object>> list)
			throws SQLException {
		Map<String,Object> retMap = new HashMap<String,Object>();
		SqlMapClient executor = this.getSqlMapClient();
		try {
			// Statements after startBatch are queued on this client and only reach the database at
			// executeBatch.
			executor.startBatch();
			// An empty list still starts and executes an empty batch and returns an empty map.
			for(int i=0;i<list.size();i++) {
				Map<String,Object> mapParam = list.get(i);
				Object obj = executor.update(sqlId, mapParam);
				// Keys are the list positions as strings ("0", "1", ...); each value is whatever
				// update returned while the statement was queued.
				retMap.put(i+"", obj);
			}
			executor.executeBatch();
			return retMap;
		} catch (Exception e) {
			log.error("执行批量插入异常,sqlId"+sqlId,e);
			throw new SQLException("执行批量插入异常,msg="+e.getLocalizedMessage(), e);
		}
	}

}
