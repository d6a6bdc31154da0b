/*
 * Shifts a WGS-84 position to GCJ-02 on the Krasovsky ellipsoid. wgtochina_lb scales the integer
 * inputs to degrees and gets raw offsets from transformLat and transformLon, which are evaluated
 * relative to 105°E, 35°N. It then turns those offsets into degrees using the ellipsoid's radii at
 * that latitude and scales the shifted point back to the input units. The method never checks
 * whether the position lies inside China, so every input is shifted.
 */
package com.tortarix.lbs.framework.utils;

import com.tortarix.lbs.framework.bean.common.Point;

/**
 * WGS-84坐标转换为国内地图使用的GCJ-02坐标(克拉索夫斯基椭球)
 */
public class Converter {

	/**
	 * Inputs and outputs share this scale; for example, 109.5 degrees is passed as 403660800.
	 */
	private static final double UNIT = 3686400.0;// 输入输出的单位: 度 x 3686400
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/**
	 * @param flag 保留
	 * @param lng 经度(度 x 3686400)
	 * @param lat 纬度(度 x 3686400)
	 * @param height 高度，保留
	 * @param week GPS周，保留
	 * @param weekTime GPS周内时间，保留
	 * @return 同单位的偏移后坐标
	 */
	public Point wgtochina_lb(int flag, int lng, int lat, int height, int week, int weekTime) {
		// Example: a lng of 403660800 divided by 3686400 gives 109.5 degrees.
		double lon = lng / UNIT;
		double la = lat / UNIT;
		// The polynomials take offsets from 105°E and 35°N, not absolute coordinates.
		double dLat = transformLat(lon - 105.0, la - 35.0);
		double dLon = transformLon(lon - 105.0, la - 35.0);
		double radLat = la / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// (A*(1-EE))/(magic*sqrtMagic) is the meridian radius of curvature, and
		// A/sqrtMagic*cos(lat) is the radius of the parallel. Multiplying either by π/180 gives
		// the length of one degree along that direction, so dividing the offset by it yields
		// degrees.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		Point point = new Point();
		// The results stay doubles in the scaled input units and are not rounded back to int.
		point.setLatitude((la + dLat) * UNIT);
		point.setLongitude((lon + dLon) * UNIT);
		return point;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
