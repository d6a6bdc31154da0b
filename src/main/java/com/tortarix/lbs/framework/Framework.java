/*
 * Times creating an ETBase and calling toString on it, first with Debug off for ten million rounds
 * and then with Debug on for two hundred thousand rounds. It prints GlobalTime.globalTimeMillis
 * before and after each loop so the two runs can be compared.
 */
package com.tortarix.lbs.framework;

import com.tortarix.lbs.bean.dbmodel.ETBase;
import com.tortarix.lbs.framework.utils.GlobalTime;

public class Framework {
	/**
	 * Public, static and mutable, so the assignments in main affect every reader in the JVM.
	 */
	public static boolean Debug = true;// 是否启用调试字段
	
	static public void main(String[] args) {

		Framework.Debug = false;
		System.out.println("Debug = false begin:\r\n" + GlobalTime.globalTimeMillis());
		long i = 0;
		while (i++ < 10000000) {
			new ETBase().toString();
		}
		// The failing test still increments i, so this prints 10000001.
		System.out.println("Debug = false " + i + " end:\r\n" + GlobalTime.globalTimeMillis());
		
		Framework.Debug = true;
		System.out.println("Debug = true begin:\r\n" + GlobalTime.globalTimeMillis());
		i = 0;
		while (i++ < 200000) {
			new ETBase().toString();
		}
		System.out.println("Debug = true " + i + " end:\r\n" + GlobalTime.globalTimeMillis());
		
	}
}
