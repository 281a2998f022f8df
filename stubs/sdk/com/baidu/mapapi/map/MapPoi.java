/*
 * Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map): a point of interest on the
 * map. This map holds no points of interest, so none is ever handed out.
 */
package com.baidu.mapapi.map;

public final class MapPoi {

	private MapPoi() {
	}
}
