/*
 * Stand-in for the Baidu map SDK's ReverseGeoCodeResult (com.baidu.mapapi.search.geocode): the
 * answer for one point, which carries that point.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeResult {

	private final LatLng location;

	ReverseGeoCodeResult(LatLng location) {
		this.location = location;
	}

	public LatLng getLocation() {
		return location;
	}
}
