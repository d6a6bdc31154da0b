/*
 * Builds the XML for a grid result by hand. toXml writes a rows element with page, total, isonline
 * and isnotonline children. After those come one row element per Row, each with an id attribute
 * and one cell child per Cell value, in list order.
 */
package com.tortarix.lbs.framework.bean.common;

import com.tortarix.lbs.bean.dbmodel.ETBase;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 表格结果: 页码、总数、在线数、不在线数及各行
 */
public class Rows extends ETBase {

	private static final long serialVersionUID = 1L;

	private int page;
	private int total;
	private int isonline;
	private int isnotonline;
	private List<Row> row;

	/**
	 * 不带XML声明的rows元素文本
	 */
	@Override
	public String toXml() {
		Element rows = DocumentHelper.createElement("rows");
		rows.addElement("page").setText(String.valueOf(page));
		rows.addElement("total").setText(String.valueOf(total));
		rows.addElement("isonline").setText(String.valueOf(isonline));
		rows.addElement("isnotonline").setText(String.valueOf(isnotonline));
		// A null row list produces only the four count elements, and a null cell list produces a
		// row element with no cells; neither case throws.
		if (row != null) {
			for (Row r : row) {
				Element eRow = rows.addElement("row");
				eRow.addAttribute("id", r.getId());
				if (r.getCell() != null) {
					for (Cell cell : r.getCell()) {
						// Each cell's value goes through String.valueOf, so non-string values are
						// written as their text form.
						eRow.addElement("cell").setText(String.valueOf(cell.getElemntValue()));
					}
				}
			}
		}
		return rows.asXML();
	}

	public void setPage(int page) {
		this.page = page;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public void setIsonline(int isonline) {
		this.isonline = isonline;
	}
	public void setIsnotonline(int isnotonline) {
		this.isnotonline = isnotonline;
	}
	public void setRow(List<Row> row) {
		this.row = row;
	}
}
