/*
 * Serializable pair of latitude and longitude doubles. Converter.wgtochina_lb stores its scaled
 * results here, so a Point need not hold plain degrees.
 */
package com.tortarix.lbs.framework.bean.common;

import java.io.Serializable;

/**
 * 坐标点
 */
public class Point implements Serializable {
	/**
	 * The fixed serial version keeps serialized points readable after this class is recompiled.
	 */
	private static final long serialVersionUID = 1L;

	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
