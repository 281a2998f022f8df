/*
 * Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map): a marker that BaiduMap keeps
 * until it is removed.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker {

	final LatLng position;
	final BitmapDescriptor icon;
	final int zIndex;
	final boolean draggable;
	BaiduMap map;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex, boolean draggable) {
		this.position = position;
		this.icon = icon;
		this.zIndex = zIndex;
		this.draggable = draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public void remove() {
		map.removeOverlay(this);
	}
}
