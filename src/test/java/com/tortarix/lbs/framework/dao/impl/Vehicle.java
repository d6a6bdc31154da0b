/*
 * A bean holding one vehicle's plate and speed. Because it extends ETBase, it fits the ETBase
 * results that VehicleDAO's business queries declare.
 */
package com.tortarix.lbs.framework.dao.impl;

import com.tortarix.lbs.bean.dbmodel.ETBase;

/**
 * A row of the test application's vehicle table.
 */
public class Vehicle extends ETBase {
	private static final long serialVersionUID = 1L;
	private String plate;
	private int speed;

	public String getPlate() {
		return plate;
	}
	public void setPlate(String plate) {
		this.plate = plate;
	}
	public int getSpeed() {
		return speed;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
}
