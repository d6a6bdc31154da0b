/*
 * Parameter contract for a paged, sortable list grid: page size, page number, start and end row,
 * total count and total pages, plus order and sort strings. Implementations decide how these
 * relate.
 */
package com.tortarix.lbs.framework.bean.common;

/**
 * 前台带搜索条件及排序的列表参数
 * 
 *@类名称: IListCondition.java
 *@类描述: ListGrid 前台参数接口
 */
public interface IListCondition	{
	public int getTotalProperty();
	public void setTotalProperty(int totalProperty);
	public int getRows();
	public void setRows(int rows);
	public int getStartRow();
	public void setStartRow(int startRow);
	public int getEndRow();
	public void setEndRow(int endRow);	
	public int getPage();
	public void setPage(int page);
	public int getTotalPage();
	public void setTotalPage(int totalPage);
	public String getOrder();
	public void setOrder(String order);
	public String getSort();
	public void setSort(String sort);
}
