/*
 * Holds the paging and sorting parameters of a front-end list as plain mutable fields behind
 * IListCondition. Each accessor only reads or writes its own field, with no checks and no
 * derivation. Nothing here keeps startRow, endRow, page and totalPage consistent with rows and
 * totalProperty, so whoever fills the object must set them together.
 */
package com.tortarix.lbs.framework.bean.common;

/**
 * 前台列表的翻页及排序参数
 */
public class ECondition implements IListCondition {
	private int totalProperty;
	private int rows;
	/**
	 * startRow and endRow are stored exactly as given; this class never computes them from page
	 * and rows.
	 */
	private int startRow;
	private int endRow;
	private int page;
	private int totalPage;
	private String order;
	private String sort;

	public int getTotalProperty() {
		return totalProperty;
	}
	public void setTotalProperty(int totalProperty) {
		this.totalProperty = totalProperty;
	}
	public int getRows() {
		return rows;
	}
	public void setRows(int rows) {
		this.rows = rows;
	}
	public int getStartRow() {
		return startRow;
	}
	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}
	public int getEndRow() {
		return endRow;
	}
	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
}
