package com.tortarix.lbs.framework.services.memcache;

import com.tortarix.lbs.exception.LBSException;

/**
 * MemCache管理
 */
public interface IMemcacheService {

	 /**
    * 添加一个指定的值到缓存中.
    * @param key
    * @param exp
    * @param value
    * @return
	 * @throws LBSException 
    */
	 public boolean put(String key, int exp, Object value) throws LBSException;
	 /**
	  * MemcacheManager passes the fourth argument to the client as the per-call operation timeout,
	  * not as an expiry.
	  */
	 public boolean put(String key, int exp, Object value, long expiy) throws LBSException;
	 public Object get(String key) throws LBSException;


	void sendMessage(String head, String body);
	 
	

}
