/*
 * Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi): it keeps the application
 * context that the map parts were initialised with.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context applicationContext) {
		context = applicationContext.getApplicationContext();
	}
}
