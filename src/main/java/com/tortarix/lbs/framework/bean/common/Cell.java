/*
 * One named cell of a Row, holding a name and a string value, built on ETBase.
 */
package com.tortarix.lbs.framework.bean.common;

import com.tortarix.lbs.bean.dbmodel.ETBase;

/**
 * CELL 结构
 */
public class Cell extends ETBase{
	private static final long serialVersionUID = 1L;
	
	private String name;
	private String elemntValue;
	public String getElemntValue() {
		return elemntValue;
	}
	public void setElemntValue(String elemntValue) {
		this.elemntValue = elemntValue;
	}
	public String getName(){
		return name;
	}
	public void setName(String name){
		this.name = name;
	}
}
