/*
 * A row of Cell objects built on ETBase; the list is stored as given and may be null.
 */
package com.tortarix.lbs.framework.bean.common;

import com.tortarix.lbs.bean.dbmodel.ETBase;

import java.util.List;

public class Row extends ETBase {

	private static final long serialVersionUID = 1L;
	
	private List<Cell> cell;
	
	public List<Cell> getCell() {
		return cell;
	}

	public void setCell(List<Cell> cells) {
		this.cell = cells;
	}
	
}
