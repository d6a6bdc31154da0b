/*
 * A List that also carries a total count, set separately from its own size.
 */
package com.tortarix.lbs.framework.bean.common;

import java.util.List;

/**
 * 包含结果数量的列表
 * 
 *@类名称: IResultList.java
 */
public interface IResultList<E> extends List<E>{
	public void setTotalCount(int count);
	public int getTotalCount();
}
