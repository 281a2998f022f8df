/*
 * Stand-in for the Baidu map SDK's GeoCodeResult (com.baidu.mapapi.search.geocode): the answer to
 * an address search, which this GeoCoder is never asked for.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {

	private GeoCodeResult() {
	}
}
